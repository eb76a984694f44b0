// Stand-in for greenrobot EventBus's package-private PendingPostQueue, as merged into PermissionTask kind 0: compile-level, only the members this app touches.
package app.listdialog;

import app.webview.ListItem;

public final class ListHolder {
    public ListHolder(int capacity, boolean flag) {
    }

    public ListItem next() {
        return null;
    }
}
