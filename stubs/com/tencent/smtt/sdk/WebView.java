// Stand-in for the Tencent X5 engine (a renderer that is not served): forwards to the system WebView; only the members this app touches.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * The engine's view: a FrameLayout holding a system WebView ({@link #inner}) that it forwards to.
 * It stores the engine clients it is given; nothing calls them but the host and tests, through
 * {@link #getWebViewClient()} and {@link #getWebChromeClient()}. The engine reports its core
 * (a non-null {@link #getX5WebViewExtension()}) unless {@link #coreInstalled} is set to false.
 */
public class WebView extends FrameLayout {
    /** When false the engine reports no core and getX5WebViewExtension() returns null. */
    public static boolean coreInstalled = true;

    public final android.webkit.WebView inner;
    public final WebSettings settings;
    public final IX5WebViewExtension extension;
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;
    public DownloadListener downloadListener;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inner = new android.webkit.WebView(context);
        addView(this.inner, new FrameLayout.LayoutParams(-1, -1));
        this.settings = new WebSettings(this.inner.getSettings());
        this.extension = new IX5WebViewExtension() {
            @Override
            public Object invokeMiscMethod(String method, Bundle bundle) {
                return null;
            }

            @Override
            public void setScrollBarFadingEnabled(boolean enabled) {
                WebView.this.inner.setScrollbarFadingEnabled(enabled);
            }
        };
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return coreInstalled ? this.extension : null;
    }

    public View getView() {
        return this.inner;
    }

    public WebSettings getSettings() {
        return this.settings;
    }

    public void loadUrl(String url) {
        this.inner.loadUrl(url);
    }

    public void reload() {
        this.inner.reload();
    }

    public String getUrl() {
        return this.inner.getUrl();
    }

    public String getTitle() {
        return this.inner.getTitle();
    }

    public boolean canGoBack() {
        return this.inner.canGoBack();
    }

    public void goBack() {
        this.inner.goBack();
    }

    public boolean canGoForward() {
        return this.inner.canGoForward();
    }

    public void goForward() {
        this.inner.goForward();
    }

    public void destroy() {
        this.inner.destroy();
    }

    public void addJavascriptInterface(Object object, String name) {
        this.inner.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        this.inner.evaluateJavascript(script, resultCallback);
    }

    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
    }

    public WebChromeClient getWebChromeClient() {
        return this.webChromeClient;
    }

    /**
     * Only stored, never handed to inner, so no page download reaches it here and tests call it
     * through getDownloadListener; the X5 engine calls a registered listener when a page starts a
     * download.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public DownloadListener getDownloadListener() {
        return this.downloadListener;
    }

    /** The inner view's hit test result; a view that reports none counts as UNKNOWN_TYPE. */
    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = this.inner.getHitTestResult();
        if (result == null) {
            return new HitTestResult(HitTestResult.UNKNOWN_TYPE, null);
        }
        return new HitTestResult(result.getType(), result.getExtra());
    }

    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int ANCHOR_TYPE = 1;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int IMAGE_ANCHOR_TYPE = 6;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        public final int type;
        public final String extra;

        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return this.type;
        }

        public String getExtra() {
            return this.extra;
        }
    }
}
