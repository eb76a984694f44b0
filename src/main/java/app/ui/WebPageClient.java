/*
 * Handles WebView callbacks in one of two roles, chosen by the mode given at construction. With
 * mode 0 the target is a BrowserActivity: after each load it schedules a delayed message,
 * refreshes the navigation buttons and runs several scripts in the page, and it decides from the
 * scheme and a comma-separated host list whether a URL stays in the view or goes to another app.
 * Any other mode treats the target as a WebViewController. In that role it drives a progress bar
 * and mirrors the URL or title into the host's input. It cancels pages with certificate errors and
 * sends URLs with known prefixes to an Intent.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.config.AppConfig;
import app.webview2.WebViewController;

public final class WebPageClient extends WebViewClient {
    /**
     * Selects the branch in every callback; modes other than 0 and 1 take mode 1's branch in some
     * callbacks and the default branch in others.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity when mode is 0 and a WebViewController otherwise, or the casts
     * below throw ClassCastException.
     */
    public final Object target;

    public WebPageClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        blank();
    }

    /* Decodes Base64 text, keeps its second segment and unescapes it; returns the input unchanged if decoding fails. */
    public static String decodeBase64Text(String str) {
        String segment;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(str, 0);
            String decoded = new String(bytes);
            blank();
            discardPair("", "");
            String[] parts = decoded.split("");
            Resources.getSystem();
            // A missing second segment makes this index throw, and the catch then returns the raw
            // input.
            segment = parts[1];
        } catch (Exception exception) {
            blank();
            return str;
        }
        Collections.emptySet();
        blank();
        discardPair("\\'", "\\'");
        blank();
        ViewConfiguration.getPressedStateDuration();
        String unquoted = segment.replace("\\'", "'");
        VelocityTracker.obtain();
        blank();
        Collections.emptySet();
        blank();
        Executors.defaultThreadFactory();
        String withNewlines = unquoted.replace("", "\n");
        Locale.getDefault();
        blank();
        Locale.getDefault();
        blank();
        discardPair("", "");
        String result = withNewlines.replace("", "");
        Collections.emptyList();
        blank();
        return result;
    }

    public static String blank() {
        return "";
    }

    public static void discardPair(String left, String right) { }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            case 0:
                {
                    super.onPageFinished(view, url);
                    BrowserActivity activity = (BrowserActivity) this.target;
                    // Message 0 reaches the activity's uiHandler five seconds after the page ends;
                    // what it triggers depends on that handler.
                    activity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                    // Build.VERSION.SDK is the API level as text, so on API 16 parseInt gives 16
                    // and the buttons update; below that they are left alone.
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        activity.updateNavButtons();
                    }
                    String preload = AppConfig.injectedScript;
                    blank();
                    Looper.getMainLooper();
                    String extraScript = "";
                    // A configured script runs first. The empty string means none is set, so
                    // nothing is evaluated then.
                    if (!"".equals(preload)) {
                        activity.systemWebView.evaluateJavascript(AppConfig.injectedScript, null);
                    }
                    // The scripts are queued in this order: configured script, then the default
                    // one unless skipDefaultScript is set, then a combined one. Passing null
                    // callbacks means no result is awaited.
                    if (!AppConfig.skipDefaultScript) {
                        WebView webView = activity.systemWebView;
                        blank();
                        discardPair("", "");
                        webView.evaluateJavascript(TextDecoder.decode(decodeBase64Text("")), null);
                    }
                    WebView webView = activity.systemWebView;
                    blank();
                    String baseScript = TextDecoder.decode(decodeBase64Text(""));
                    // The combined script is a base part, then an optional extra part, then a
                    // trailing part; without appendExtraScript, extraScript stays empty and only
                    // base plus trailing run.
                    StringBuilder script = new StringBuilder(baseScript);
                    if (AppConfig.appendExtraScript) {
                        blank();
                        discardPair("", "");
                        extraScript = TextDecoder.decode(decodeBase64Text(""));
                    }
                    StringBuilder withExtra = script.append(extraScript);
                    blank();
                    discardPair("", "");
                    webView.evaluateJavascript(withExtra.append(TextDecoder.decode(decodeBase64Text(""))).toString(), null);
                    blank();
                    return;
                }
            default:
                {
                    WebViewController controller = (WebViewController) this.target;
                    // Once loading ends, the bar is hidden and the WebView is shown.
                    controller.progressBar.setVisibility(View.GONE);
                    controller.webView.setVisibility(View.VISIBLE);
                    BrowserActivity host = controller.hostActivity;
                    // The host's input gets the page title here, replacing the URL that
                    // onPageStarted put there; a null host skips this.
                    if (host != null) {
                        host.navigateInput(view.getTitle());
                    }
                    super.onPageFinished(view, url);
                    blank();
                    return;
                }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap iconBitmap) {
        switch (this.mode) {
            case 1:
                {
                    // As loading starts, mode 1 shows the URL in the host's input and does not
                    // call the superclass.
                    BrowserActivity host = ((WebViewController) this.target).hostActivity;
                    if (host != null) {
                        host.navigateInput(url);
                    }
                    blank();
                    return;
                }
            default:
                {
                    super.onPageStarted(view, url, iconBitmap);
                    blank();
                    return;
                }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            case 1:
                {
                    // Mode 1 refuses any page with a certificate error by cancelling the load;
                    // other modes use the WebViewClient default.
                    handler.cancel();
                    blank();
                    return;
                }
            default:
                {
                    super.onReceivedSslError(view, handler, error);
                    blank();
                    return;
                }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            case 1:
                {
                    // Returning null lets the WebView fetch the resource itself, as if nothing
                    // intercepted it.
                    blank();
                    return null;
                }
            default:
                {
                    WebResourceResponse response = super.shouldInterceptRequest(view, url);
                    blank();
                    return response;
                }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 1:
                // Mode 1 sends the request-based callback to the string version, so both callback
                // forms share one URL decision.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 0:
                {
                    // The lowercased copy is used only for the scheme and host checks; the
                    // original url goes to any outside app.
                    String lowerUrl = url.toLowerCase();
                    BrowserActivity activity = (BrowserActivity) this.target;
                    boolean allowed = BrowserActivity.isAllowedScheme(activity, lowerUrl);
                    boolean handled = true;
                    // Returning true stops the WebView from loading. A scheme that isn't allowed
                    // goes to openExternalIntent (true). An allowed URL loads in the view (false)
                    // when no hosts are listed or when it matches a listed host. If it matches
                    // none, the chooser opens (true).
                    if (allowed) {
                        String listedHosts = AppConfig.listedHosts;
                        blank();
                        discardPair("", "");
                        if (!listedHosts.equals("")) {
                            blank();
                            Collections.emptyList();
                            // Entries are not trimmed. For "a.com,b.com", a URL that isListedHost
                            // accepts for b.com fails at i=0, matches at i=1 and breaks out to
                            // handled=false.
                            String[] hosts = listedHosts.split(",");
                            int length = hosts.length;
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    // No listed host matched: hand the URL to the outside
                                    BrowserActivity.launchBrowserChooser(activity.activity, url);
                                    return handled;
                                }
                                String host = hosts[i];
                                if (BrowserActivity.isListedHost(lowerUrl, host)) {
                                    break;
                                }
                                i++;
                            }
                        }
                        handled = false;
                    } else {
                        BrowserActivity.openExternalIntent(activity, url);
                    }
                    return handled;
                }
            default:
                {
                    // In controller mode, each break out of this block means the WebView loads the
                    // URL itself with a fresh progress bar.
                    WebViewController controller = (WebViewController) this.target;
                    // Every path that does not return goes on to reset the progress bar and load in the view
                    resetProgress: {
                        Uri uri;
                        boolean startsWith;
                        try {
                            blank();
                            Calendar.getInstance();
                            // Two decoded prefixes and "ftp" are loaded in the view directly,
                            // without any Intent.
                            if (url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                break resetProgress;
                            }
                            blank();
                            discardPair("", "");
                            if (url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                break resetProgress;
                            }
                            blank();
                            Collections.emptySet();
                            if (url.startsWith("ftp")) {
                                break resetProgress;
                            }
                            uri = Uri.parse(url);
                            // A URL with no scheme is loaded in the view, since it can't form a
                            // useful Intent.
                            if (TextUtils.isEmpty(uri.getScheme())) {
                                break resetProgress;
                            }
                            blank();
                            ViewConfiguration.getPressedStateDuration();
                            // Computed inside the try, so any exception here also falls through to
                            // loading in the view.
                            startsWith = url.startsWith(TextDecoder.decode(decodeBase64Text("")));
                        } catch (Exception e) {
                            break resetProgress;
                        }
                        blank();
                        SystemClock.uptimeMillis();
                        String prefix = TextDecoder.decode(decodeBase64Text(""));
                        try {
                            // Past the checks, a URL that starts with any of these prefixes goes
                            // on to the Intent below. A URL matching none returns true, so it is
                            // neither loaded nor launched.
                            if (!startsWith) {
                                blank();
                                discardPair("", "");
                                if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                    blank();
                                    if (!url.startsWith("")) {
                                        blank();
                                        discardPair("", "");
                                        if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                            blank();
                                            discardPair("", "");
                                            if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                                blank();
                                                discardPair("", "");
                                                if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                                    blank();
                                                    discardPair("", "");
                                                    if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                                        blank();
                                                        System.currentTimeMillis();
                                                        if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))
                                                                && !url.startsWith(prefix)) {
                                                            blank();
                                                            Looper.getMainLooper();
                                                            if (!url.startsWith(TextDecoder.decode(decodeBase64Text("")))) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            url.startsWith(prefix);
                            blank();
                            Thread.yield();
                            String action = TextDecoder.decode(decodeBase64Text(""));
                            // The Intent pairs a decoded action with the parsed uri. If
                            // startActivity throws, for instance when no activity handles it, the
                            // catch below falls through and the URL loads in the view.
                            Intent intent = new Intent(action, uri);
                            controller.activity.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // fall through to the progress reset
                        }
                    }
                    // Before returning false so the WebView loads the URL, progress is set to 0
                    // and the bar made visible. animateProgress is then called with 0, 95 and 400,
                    // and onPageFinished hides the bar when the page is done.
                    controller.progress = 0;
                    ProgressBar progressBar = controller.progressBar;
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    controller.animateProgress(0, 95, 400);
                    return false;
                }
        }
    }
}
