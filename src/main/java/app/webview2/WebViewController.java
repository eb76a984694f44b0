/*
 * Sets up and drives a platform WebView and its progress bar for the host activity. The
 * constructor captures the settings object and then calls initWebView. That method registers the
 * JavaScript bridge, applies the settings, installs the page and chrome clients, and resets the
 * progress bar, in that order. The text zoom is read from shared preferences, and an out-of-range
 * value is repaired and saved back. Later loads move the bar through animateProgress. The
 * full-screen video fields are filled in and cleared by the chrome client installed here.
 */
package app.webview2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.browser.widget.SystemWebViewWrapper;
import app.config.AppConfig;
import app.listdialog.AppUtils;
import app.ui.WebPageClient;

/**
 * WebView 管理控制器
 * 负责 WebView 初始化、设置配置、进度条动画、自定义视图管理
 */
public final class WebViewController {

    public final BrowserActivity hostActivity;
    public final Activity activity;
    public final SystemWebViewWrapper webView;
    public final ProgressBar progressBar;
    public final WebSettings webSettings;

    /**
     * Current progress value as tracked by this controller, starting at 0.
     */
    public int progress = 0;
    /**
     * At most one animator runs at a time; animateProgress replaces it.
     */
    public ValueAnimator progressAnimator;

    // 全屏视频相关
    public View customView;
    /**
     * Created on demand and then reused, so it stays null until a video first asks for a loading
     * view.
     */
    public View customLoadingView;
    /**
     * Set while a custom view is on screen and used to tell the engine when it closes.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewController(BrowserActivity hostActivity,
                             SystemWebViewWrapper webView,
                             ProgressBar progressBar,
                             Activity activity) {
        this.hostActivity = hostActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        // Settings must be captured before initWebView, since every step after this uses them.
        this.webSettings = webView.getSettings();

        initWebView();
    }

    /**
     * Unwraps a Base64-wrapped string; returns the input unchanged when it is not wrapped.
     */
    public static String decode(String s) {
        String payload;
        try {
            String decoded = new String(Base64.decode(s, 0));
            // Each class keeps its own marker; missing it, index 1 throws and the input comes back
            // unchanged.
            payload = decoded.split("f\u016b\u0111")[1];
        } catch (Exception e) {
            return s;
        }
        return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    private void initWebView() {
        // The bridge is added before any page loads, so scripts on the first page can already call
        // it.
        webView.addJavascriptInterface(new JsBridge(this),
                TextDecoder.decodeText(decode("ZseUxJNmxavEkXc3ekhuTVNMeDVSbHhJTnFZWFpoWDI5aWFzZVVaY1NEWldIRWpRPT1mxavEkcecZcST")));
        initWebSettings();
        initWebViewClient();
        initProgressBar();
    }

    private void initWebSettings() {
        webSettings.setBlockNetworkImage(false);
        // AppBootstrap must have set its application context first; otherwise setup stops with
        // IllegalStateException.
        Context appContext = AppBootstrap.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The in-memory zoom is the fallback when key "ts" is missing; for example, a stored 49
        // becomes 100 and is written back, while a stored 50 is kept.
        int textZoom = AppUtils.textZoom;
        if (AppUtils.preferences == null) {
            // Mode 4 is Context.MODE_MULTI_PROCESS; the preferences object is cached on AppUtils
            // and created only once.
            AppUtils.preferences = appContext.getSharedPreferences("spn", 4);
        }
        // A stored text zoom below 50 is reset to 100 and saved back
        if ((AppUtils.textZoom = AppUtils.preferences.getInt("ts", textZoom)) < 50) {
            AppUtils.textZoom = 100;
            Context context = AppBootstrap.appContext;
            if (context == null) {
                throw new IllegalStateException();
            }
            int resetZoom = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences = context.getSharedPreferences("spn", 4);
            }
            // commit writes the repaired value synchronously before the zoom is applied.
            AppUtils.preferences.edit().putInt("ts", resetZoom).commit();
        }
        webSettings.setTextZoom(AppUtils.textZoom);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        // Only a non-empty configured user agent replaces the engine's default.
        if (!"".equals(AppConfig.userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // With caching off, every load goes to the network instead of reusing cached responses.
        if (AppConfig.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.getContext().getApplicationContext()
                .getDir(TextDecoder.decodeText(decode("w7phxJVmxavEkXg1ckZxOFNOeDVSbHhJTmpZV05vWmNlVVpjU0RZV2JFanc9PWbFq8SRx5rDvMSB")), 4).getPath();
        // Database storage goes into an app-private directory named by the decoded text, and
        // getDir creates it if it is missing.
        String databaseDir = webView.getContext()
                .getDir(TextDecoder.decodeText(decode("x5THlsSDZsWrxJF3N25Ibk1TUHg1Umx4SU5rWVhSaFltRnpaY2VVWmNTRFkyTEVrUT09ZsWrxJHFq2PEgw==")), 4).getPath();
        settings.setDatabasePath(databaseDir);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
    }

    private void initWebViewClient() {
        // Both clients get this controller so they can reach its views, animator and custom-view
        // fields.
        webView.setWebViewClient(new WebPageClient(1, this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
    }

    private void initProgressBar() {
        progressBar.setProgress(0);
        // The range 0 to 100 matches the percentages that web chrome clients report.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
    }

    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancelling, so the abandoned run stops writing
        // values to the bar.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        // The update listener receives each animated value, and the end listener gets the
        // lifecycle events of this run only.
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        progressAnimator.setDuration(duration);
        // The motion starts fast and slows near the target; for example, animateProgress(20, 60,
        // 300) covers most of the 40 steps early in the 300 ms.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

}
