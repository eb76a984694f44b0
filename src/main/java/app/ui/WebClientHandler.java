/*
 * A WebViewClient that serves two hosts, chosen by the mode given at construction: in mode 0 the
 * host is a BrowserActivity, and in mode 1 it is an X5WebViewController. Every callback switches
 * on mode. Values other than 0 or 1 take the mode 0 branch in onPageStarted, the request-based
 * shouldOverrideUrlLoading, shouldInterceptRequest and onReceivedSslError, but take the mode 1
 * branch in onPageFinished and the String-based shouldOverrideUrlLoading. Script text, URL
 * prefixes and an intent action come from decodeText, with the result passed through
 * TextDecoder.decode.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.config.AppConfig;
import app.listdialog.AppUtils;
import app.webview2.X5WebViewController;

/**
 * Mode and host must agree, because each callback casts host to the type its branch expects; a
 * mismatched pair throws ClassCastException on the first such callback.
 */
public final class WebClientHandler extends WebViewClient {
    public final int mode;
    /**
     * Not checked at construction; it is cast separately in each callback according to mode.
     */
    public final Object host;

    public WebClientHandler(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        placeholder();
    }

    public static void trace(String message, String category) {
    }


    /**
     * 解码 Base64 编码的文本
     */
    public static String decodeText(String encoded) {
        // Base64-decodes the input, builds a String with the platform default charset, splits it,
        // keeps element 1 and then rewrites escaped quotes.
        String blockContent;
        try {
            // Invalid Base64 throws IllegalArgumentException, which the catch turns into returning
            // the input unchanged.
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);

            Calendar.getInstance();

            String result = new String(decoded);

            placeholder();

            trace("", "");

            String[] parts = result.split("");

            Locale.getDefault();
            // Needs at least two pieces after the split; with fewer, the
            // ArrayIndexOutOfBoundsException is caught and the original input is returned.
            blockContent = parts[1];
        } catch (Exception e) {
            placeholder();
            return encoded;
        }
        placeholder();
        placeholder();
        trace("'", "'");
        // Turns backslash-quote into a plain quote, so the text it\'s becomes it's.
        String str_sw = blockContent.replace("\\'", "'");

        Executors.defaultThreadFactory();

        placeholder();
        placeholder();
        trace("\n", "\n");
        String str_final = str_sw.replace("", "\n");
        Thread.currentThread();

        placeholder();
        placeholder();
        trace("", "");

        String finalResult = str_final.replace("", "");

        placeholder();

        return finalResult;
    }

    public static String placeholder() {
        return "";
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // In mode 1 the URL being loaded is copied into the host activity's input via
        // navigateInput, and super is not called.
        switch (mode) {
            case 1: {
                BrowserActivity activity = ((X5WebViewController) host).hostActivity;
                // When the controller has no host activity, nothing is forwarded.
                if (activity != null) {
                    activity.navigateInput(url);
                }
                placeholder();
                break;
            }
            case 0:
            default: {
                super.onPageStarted(view, url, favicon);
                placeholder();
                break;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 turns the request into its URL string and uses the String overload, so both entry
        // points apply the same routing rules.
        switch (mode) {
            case 0:
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
            case 1: {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            // Returning null lets the WebView fetch the resource itself.
            case 1: {
                placeholder();
                return null;
            }
            case 0:
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                placeholder();
                return response;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                // An empty favicon URL triggers tinting of the status bar from the rendered page.
                String faviconUrl = AppConfig.faviconUrl;
                placeholder();
                String secondPart = "";
                boolean noFavicon = "".equals(faviconUrl);
                BrowserActivity activity = (BrowserActivity) host;
                if (noFavicon) {
                    // The drawing cache can be null, and then the status bar is left as it is;
                    // getPixel(100, 3) also needs a bitmap more than 100 pixels wide and more than
                    // 3 high, or it throws.
                    Bitmap drawingCache = view.getDrawingCache();
                    if (drawingCache != null) {
                        AppUtils.applyStatusBarColor(activity, drawingCache.getPixel(100, 3));
                    }
                }
                // Each finished page queues another what=0 message on uiHandler, due in five
                // seconds.
                activity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed first;
                // navigation buttons are updated only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    activity.updateNavButtons();
                }
                // The configured script runs first. A null callback means its result is discarded.
                if (!"".equals(AppConfig.injectedScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.injectedScript, null);
                }
                // The default script runs second, unless skipDefaultScript is set.
                if (!AppConfig.skipDefaultScript) {
                    WebView webView = activity.x5WebView;
                    placeholder();
                    Executors.defaultThreadFactory();
                    String decoded = TextDecoder.decode(decodeText(""));
                    webView.evaluateJavascript(decoded, null);
                }

                WebView webView = activity.x5WebView;
                placeholder();
                trace("", "");
                String decoded2 = TextDecoder.decode(decodeText(""));
                // The last script is built from a base segment, an optional second segment when
                // appendExtraScript is set, and a third segment. When appendExtraScript is false,
                // secondPart stays empty and adds nothing, and all segments are evaluated as one
                // script.
                StringBuilder scriptBuilder = new StringBuilder(decoded2);
                if (AppConfig.appendExtraScript) {
                    placeholder();
                    System.currentTimeMillis();
                    secondPart = TextDecoder.decode(decodeText(""));
                }
                scriptBuilder.append(secondPart);
                placeholder();
                TimeUnit.values();
                String thirdPart = TextDecoder.decode(decodeText(""));
                scriptBuilder.append(thirdPart);
                String finalScript = scriptBuilder.toString();
                webView.evaluateJavascript(finalScript, null);
                placeholder();
                break;
            }
            case 1:
            default: {
                // Mode 1 hides the progress bar, shows the web view and pushes the page title, not
                // the URL, into the activity's input before calling super.
                X5WebViewController controller = (X5WebViewController) host;
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = controller.hostActivity;
                if (activity != null) {
                    String title = view.getTitle();
                    activity.navigateInput(title);
                }
                super.onPageFinished(view, url);
                placeholder();
                break;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            // A certificate error cancels the load in mode 1, while mode 0 leaves the decision to
            // the base class.
            case 1: {
                handler.cancel();
                placeholder();
                break;
            }
            case 0:
            default: {
                super.onReceivedSslError(view, handler, error);
                placeholder();
                break;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                // Checks use a lowercase copy, while external handlers receive the original url so
                // its case is kept.
                String lowerUrl = url.toLowerCase();
                BrowserActivity activity = (BrowserActivity) host;
                // URLs whose scheme the activity rejects are handed to an external intent, and
                // true stops the view from loading them.
                if (!BrowserActivity.isAllowedScheme(activity, lowerUrl)) {
                    BrowserActivity.openExternalIntent(activity, url);
                    return true;
                }
                String listedHosts = AppConfig.listedHosts;
                placeholder();
                Resources.getSystem();

                // An empty list places no limit and the URL loads in the view. For "a.com,b.org"
                // the split gives two entries, and a URL matching either loads in place; split
                // does not trim, so "a.com, b.org" gives " b.org" with a leading space.
                if (!listedHosts.equals("")) {
                    placeholder();
                    Looper.getMainLooper();
                    String[] hosts = listedHosts.split(",");
                    // The loop variable shadows the host field, so inside the loop host is the
                    // list entry.
                    for (String host : hosts) {
                        if (BrowserActivity.isListedHost(lowerUrl, host)) {
                            return false;
                        }
                    }

                    // No configured entry matched: hand the URL to another app
                    BrowserActivity.launchBrowserChooser(activity.activity, url);
                    return true;
                }
                return false;
            }
            case 1:
            default: {
                X5WebViewController controller = (X5WebViewController) host;
                // Every break out of this labeled block, including those from the catch clauses,
                // goes to the progress reset below and returns false, so the view loads the URL
                // itself.
                loadInView:
                {
                    Uri parsedUri;
                    boolean matchesFirstPrefix;
                    try {
                        placeholder();
                        SystemClock.uptimeMillis();
                        // URLs starting with either of the first two decoded prefixes, starting
                        // with "ftp", or having no scheme after parsing are loaded in the view.
                        if (url.startsWith(TextDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        placeholder();
                        Thread.currentThread();
                        if (url.startsWith(TextDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        placeholder();
                        trace("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        parsedUri = Uri.parse(url);
                        if (TextUtils.isEmpty(parsedUri.getScheme())) {
                            break loadInView;
                        }
                        placeholder();
                        trace("", "");
                        // Computed inside the try, so a failure here also falls back to loading in
                        // the view.
                        matchesFirstPrefix = url.startsWith(TextDecoder.decode(decodeText("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    placeholder();
                    Locale.getDefault();
                    // Decoded once and checked again in the innermost condition.
                    String sharedPrefix = TextDecoder.decode(decodeText(""));
                    try {
                        // URLs matching none of the known prefixes are swallowed
                        if (!matchesFirstPrefix) {
                            placeholder();
                            Thread.yield();
                            if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
                                placeholder();
                                Thread.currentThread();
                                if (!url.startsWith("")) {
                                    placeholder();
                                    Collections.emptySet();
                                    if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
                                        placeholder();
                                        trace("", "");
                                        if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
                                            placeholder();
                                            trace("", "");
                                            if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
                                                placeholder();
                                                if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
                                                    placeholder();
                                                    trace("", "");
                                                    if (!url.startsWith(TextDecoder.decode(decodeText(""))) &&
                                                            !url.startsWith(sharedPrefix)) {
                                                        placeholder();
                                                        TimeUnit.values();
                                                        if (!url.startsWith(TextDecoder.decode(decodeText("")))) {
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
                        url.startsWith(sharedPrefix);
                        placeholder();
                        Thread.currentThread();
                        // A URL that matches any known prefix reaches this point and is sent to
                        // another app as an Intent with the decoded action and the parsed URI;
                        // returning true keeps it out of the view.
                        String intentAction = TextDecoder.decode(decodeText(""));
                        Intent externalIntent = new Intent(intentAction, parsedUri);
                        // If no activity can handle the intent, the exception is caught and the
                        // URL loads in the view instead.
                        controller.activity.startActivity(externalIntent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the view
                    }
                }
                // Resets the stored progress and shows the bar from zero before the view starts
                // loading, then animates it.
                controller.currentProgress = 0;
                controller.progressBar.setProgress(0);
                controller.progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

}
