// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.sdk;

/**
 * The engine's settings, wrapping the inner system WebView's settings. The plugin, app-cache,
 * database-path and render-priority setters are no-ops: the system WebView no longer has them.
 */
public class WebSettings {
    public static final int LOAD_DEFAULT = -1;
    public static final int LOAD_NORMAL = 0;
    public static final int LOAD_CACHE_ELSE_NETWORK = 1;
    public static final int LOAD_NO_CACHE = 2;
    public static final int LOAD_CACHE_ONLY = 3;

    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
    }

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    public final android.webkit.WebSettings inner;

    public WebSettings(android.webkit.WebSettings inner) {
        this.inner = inner;
    }

    public void setBlockNetworkImage(boolean flag) {
        this.inner.setBlockNetworkImage(flag);
    }

    public void setTextZoom(int textZoom) {
        this.inner.setTextZoom(textZoom);
    }

    public void setJavaScriptEnabled(boolean flag) {
        this.inner.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        this.inner.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        this.inner.setAllowFileAccess(allow);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        this.inner.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setSupportZoom(boolean support) {
        this.inner.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        this.inner.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        this.inner.setDisplayZoomControls(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        this.inner.setUseWideViewPort(use);
    }

    public void setSupportMultipleWindows(boolean support) {
        this.inner.setSupportMultipleWindows(support);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        this.inner.setLoadWithOverviewMode(overview);
    }

    public void setUserAgentString(String ua) {
        this.inner.setUserAgentString(ua);
    }

    public void setCacheMode(int mode) {
        this.inner.setCacheMode(mode);
    }

    public void setDatabaseEnabled(boolean flag) {
        this.inner.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        this.inner.setDomStorageEnabled(flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        this.inner.setGeolocationEnabled(flag);
    }

    public void setPluginState(PluginState state) {
    }

    public void setAppCacheEnabled(boolean flag) {
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
    }

    public void setAppCachePath(String appCachePath) {
    }

    public void setDatabasePath(String databasePath) {
    }

    public void setMixedContentMode(int mode) {
        this.inner.setMixedContentMode(mode);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        this.inner.setLoadsImagesAutomatically(flag);
    }

    public void setRenderPriority(RenderPriority priority) {
    }
}
