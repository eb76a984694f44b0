// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle bundle);

    void setScrollBarFadingEnabled(boolean enabled);
}
