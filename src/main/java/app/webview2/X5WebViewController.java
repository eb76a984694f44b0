/*
 * Configures an X5 WebView once in the constructor and then drives its progress bar. The
 * constructor builds the web and chrome clients around this controller, registers X5JsBridge and
 * loads the stored text zoom. It then applies JavaScript, cache, storage and layout settings, sets
 * X5 extension options when an extension is present, and attaches the clients last.
 * animateProgress runs a ValueAnimator whose listeners write currentProgress and hide the bar at
 * 100. AppBootstrap.appContext must be set before construction, or it throws.
 */
package app.webview2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.web.browser.widget.BrowserWebView;
import app.config.AppConfig;
import app.listdialog.AppUtils;
import app.ui.WebClientHandler;

/**
 * Controller for the X5 web view: settings, JS bridge, clients and progress bar animation.
 */
public final class X5WebViewController {
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customLoadingView;
    /** Progress animation instance. */
    public ValueAnimator animation;
    /**
     * Written by ProgressUpdateListener on every frame and read by ProgressAnimatorListener when
     * an animation ends.
     */
    public int currentProgress = 0;
    /** Host browser activity. */
    public final BrowserActivity hostActivity;
    /** WebView reference. */
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    /** Host activity reference. */
    public final Activity activity;
    /** WebSettings instance. */
    public final WebSettings webSettings;

    public X5WebViewController(BrowserActivity hostActivity, BrowserWebView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        // Both clients receive this before its fields are assigned, so they must not read them
        // until construction has finished.
        final WebClientHandler webClientHandler = new WebClientHandler(1, this);
        final CustomChromeClient chromeClient = new CustomChromeClient(this);
        this.hostActivity = hostActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.webSettings = webView.getSettings();
        X5JsBridge jsBridge = new X5JsBridge(this);
        empty();
        ignoreArgs("", "");
        // Page scripts reach the bridge's @JavascriptInterface methods under the decoded name.
        webView.addJavascriptInterface(jsBridge, TextDecoder.decodeText(decodeString("")));
        this.webSettings.setBlockNetworkImage(false);
        Context context = AppBootstrap.appContext;
        // The application context is required; without it, construction stops with an
        // IllegalStateException.
        if (context == null) {
            throw new IllegalStateException();
        }
        // The current static zoom is the fallback used when no value is stored.
        int storedZoom = AppUtils.textZoom;
        SharedPreferences preferences = AppUtils.preferences;
        empty();
        SystemClock.uptimeMillis();
        if (preferences == null) {
            // Opens the preferences lazily on first use; mode 4 is Context.MODE_MULTI_PROCESS.
            AppUtils.preferences = context.getSharedPreferences("", 4);
        }
        SharedPreferences loadedPreferences = AppUtils.preferences;
        empty();
        ignoreArgs("", "");
        // Text zoom below 50 is reset to 100 and persisted
        if ((AppUtils.textZoom = loadedPreferences.getInt("", storedZoom)) < 50) {
            AppUtils.textZoom = 100;
            Context resetContext = AppBootstrap.appContext;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int resetZoom = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences = resetContext.getSharedPreferences("", 4);
            }
            // commit writes synchronously, so the reset value is stored before the settings are
            // applied.
            AppUtils.preferences.edit().putInt("", resetZoom).commit();
        }
        // Applies the zoom; for example, 120 renders text at 120 percent.
        this.webSettings.setTextZoom(AppUtils.textZoom);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the bridge registered above to be callable.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // A wide viewport combined with overview mode fits the page width to the screen, and the
        // zoom controls stay off.
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        empty();
        Thread.currentThread();
        // An empty configured agent keeps the engine's default string.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // One flag picks both the HTTP cache mode here and the app cache below, so turning caching
        // off disables both.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE places no size cap on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = webView.getContext().getApplicationContext();
        empty();
        ignoreArgs("", "");
        // The cache and database paths are app-private directories opened with mode 4.
        settings.setAppCachePath(applicationContext.getDir(TextDecoder.decodeText(decodeString("")), 4).getPath());
        Context webContext = webView.getContext();
        empty();
        ignoreArgs("", "");
        settings.setDatabasePath(webContext.getDir(TextDecoder.decodeText(decodeString("")), 4).getPath());
        settings.setMixedContentMode(0);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Options are applied through invokeMiscMethod only when the view exposes an X5 extension.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            empty();
            ignoreArgs("", "");
            bundle.putBoolean(TextDecoder.decodeText(decodeString("")), true);
            empty();
            ignoreArgs("", "");
            bundle.putBoolean(TextDecoder.decodeText(decodeString("")), false);
            empty();
            ignoreArgs("", "");
            bundle.putInt(TextDecoder.decodeText(decodeString("")), 1);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            empty();
            TimeUnit.values();
            extension.invokeMiscMethod(TextDecoder.decodeText(decodeString("")), bundle);
        }
        // Read again, so the scroll-bar setting is also guarded against a null extension.
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        // These focus requests let the page take keyboard and touch input right away.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar starts at 0 of 100, matching the 0 to 100 range that animateProgress and the end
        // check use.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, after every setting, so their callbacks see a fully
        // configured view.
        webView.setWebViewClient(webClientHandler);
        webView.setWebChromeClient(chromeClient);
        empty();
    }

    /**
     * Animates the progress bar.
     */
    public final void animateProgress(int start, int end, int duration) {
        // A running animation is cancelled and loses its update listeners first, so it stops
        // writing currentProgress while the new one runs.
        ValueAnimator valueAnimator = this.animation;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.animation.removeAllUpdateListeners();
            // cancel still fires the old end listener, which hides the bar only if progress has
            // already reached 100.
            this.animation.cancel();
        }
        // Example: animateProgress(20, 100, 300) steps from 20 to 100 over 300 ms, slowing near
        // the end, and then hides the bar.
        this.animation = ValueAnimator.ofInt(start, end);
        this.animation.addUpdateListener(new ProgressUpdateListener(1, this));
        this.animation.addListener(new ProgressAnimatorListener(1, this));
        this.animation.setDuration(duration);
        this.animation.setInterpolator(new DecelerateInterpolator());
        this.animation.start();
        empty();
    }

    /**
     * Decodes an encoded value.
     *
     * @param encoded encoded value
     * @return decoded value
     */
    public static String decodeString(String encoded) {
        String decoded;
        try {
            Locale.getDefault();
            byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            String text = new String(raw);
            empty();
            ignoreArgs("", "");
            String[] parts = text.split("");
            Thread.currentThread();
            decoded = parts[1];
        } catch (Exception e) {
            // Any exception during decoding returns the encoded input unchanged.
            empty();
            return encoded;
        }
        VelocityTracker.obtain();
        empty();
        Locale.getDefault();
        empty();
        Looper.getMainLooper();
        String result = decoded.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        empty();
        Collections.emptyList();
        empty();
        Calendar.getInstance();
        String text2 = result.replace("", "\n");
        empty();
        ignoreArgs("", "");
        empty();
        String text3 = text2.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        empty();
        return text3;
    }

    /** Returns an empty string placeholder. */
    public static String empty() {
        return "";
    }

    /** Ignores the given arguments. */
    public static void ignoreArgs(String first, String second) {
    }
}
