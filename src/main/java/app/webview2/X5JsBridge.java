/*
 * Exposes methods that page scripts in the X5 view call by name. One maps a reported value to
 * AppBootstrap.portrait, and one starts a download on the host activity. decodeField
 * Base64-decodes a stored token and unescapes it the same way the other decoders do.
 */
package app.webview2;

import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;

/**
 * JavaScript bridge for pages in the X5 web view.
 */
public final class X5JsBridge {
    public final X5WebViewController owner;

    public X5JsBridge(X5WebViewController owner) {
        this.owner = owner;
        placeholder();
    }

    public static void ignore(String first, String second) {
    }

    public static String placeholder() {
        return "uou8c2aq7h5m9ralv6mgh5n4xwtyx78qrl8p8g0jyt5d4swqn";
    }

    /**
     * Decodes an encoded value.
     *
     * @param encoded encoded value
     * @return decoded value
     */
    public static String decodeField(String encoded) {
        String decoded;
        try {
            byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(raw);
            placeholder();
            ignore("\ue7c8\u01d6\u010b", "\ue7c8\u01d6\u010b");
            // Index 1 is the text after the first separator. A missing separator throws, and the
            // catch returns the encoded input.
            decoded = text.split("\ue7c8\u01d6\u010b")[1];
        } catch (Exception e) {
            placeholder();
            return encoded;
        }
        placeholder();
        Collections.emptySet();
        placeholder();
        ignore("'", "'");
        // Unescapes the quote, then the newline, then deletes backslash-r, in that order.
        String result = decoded.replace("\\'", "'");
        System.currentTimeMillis();
        placeholder();
        VelocityTracker.obtain();
        placeholder();
        TimeUnit.values();
        String text2 = result.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        placeholder();
        ignore("\\r", "\\r");
        placeholder();
        ignore("", "");
        String text3 = text2.replace("\\r", "");
        Locale.getDefault();
        placeholder();
        return text3;
    }

    @JavascriptInterface
    public void openImage(String url) {
        owner.getClass();
        placeholder();
    }

    @JavascriptInterface
    public void getSource(String source) {
        placeholder();
        ignore("Y2TEi+6fiMeWxIt0cnVl7p+Ix5bEi2XDusSN", "Y2TEi+6fiMeWxIt0cnVl7p+Ix5bEi2XDusSN");
        String token = decodeField("Y2TEi+6fiMeWxIt0cnVl7p+Ix5bEi2XDusSN");
        if (!token.equals(source)) {
            placeholder();
            ignore("7p+IxavEje6fiMeWxItmYWxzZe6fiMeWxIvDucO8xI8=", "7p+IxavEje6fiMeWxItmYWxzZe6fiMeWxIvDucO8xI8=");
            String fallbackToken = decodeField("7p+IxavEje6fiMeWxItmYWxzZe6fiMeWxIvDucO8xI8=");
            if (fallbackToken.equals(source)) {
                AppBootstrap.portrait = token.equals(source);
            }
        } else {
            AppBootstrap.portrait = token.equals(source);
        }
        placeholder();
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // owner.activity must be a BrowserActivity, or the cast fails.
        BrowserActivity activity = (BrowserActivity) owner.activity;
        // The download task runs on the UI thread. Its arguments put fileName before url, followed
        // by mode 1.
        activity.runOnUiThread(new DownloadTask(activity, fileName, url, 1));
        placeholder();
    }
}
