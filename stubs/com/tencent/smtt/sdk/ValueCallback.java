// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    void onReceiveValue(T value);
}
