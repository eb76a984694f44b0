// Stand-in for FileDownloader's internal service-proxy holder, as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

import app.webview.CallbackHolder;

public final class ConfigHolder {
    public static CallbackHolder holder;
}
