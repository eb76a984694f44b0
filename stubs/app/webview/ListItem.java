// Stand-in for greenrobot EventBus's package-private PendingPost, as merged into PermissionTask kind 0: compile-level, a type only.
package app.webview;

public final class ListItem {
}
