// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
