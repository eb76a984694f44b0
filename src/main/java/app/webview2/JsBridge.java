/*
 * Exposes methods to JavaScript running in the WebView; the WebView calls them on its own
 * background thread, not the UI thread. down hands a data URL and name to a DownloadTask run on
 * the UI thread. getSource compares the given token with two decoded constants and may set
 * AppBootstrap.portrait. decodeString unpacks those constants.
 */
package app.webview2;

import android.app.Activity;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;

import app.browser.AppBootstrap;

// JavaScript interface exposed to pages loaded in the WebView
public final class JsBridge {

    public final WebViewController host;

    public JsBridge(WebViewController host) {
        this.host = host;
        marker();
    }

    public static void noop(String first, String second) {}

    public static String marker() {
        return "k1zc8r2ix0v1p6ykzrykqyuotfsnddizji7s9l0y1skcn";
    }

    // Decodes a Base64 value and returns the part after the separator, or the input if that fails
    public static String decodeString(String encoded) {
        String payload;
        try {
            Collections.emptyList();
            // Decoding fails into the catch on invalid Base64 or when the separator is absent
            // (parts[1] out of range), and the input comes back unchanged. Otherwise the part
            // after the separator has \' turned into ', \n into a newline, and \r removed.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            String decoded = new String(bytes);
            marker();
            Parcel.obtain();
            String[] parts = decoded.split("\ue7c8\u01d4\u0107");
            Collections.emptyList();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Calendar.getInstance();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        String result = payload.replace("\\'", "'");
        marker();
        noop("\\n", "\\n");
        marker();
        System.nanoTime();
        result = result.replace("\\n", "\n");
        Parcel.obtain();
        marker();
        noop("\\r", "\\r");
        marker();
        noop("", "");
        result = result.replace("\\r", "");
        Thread.currentThread();
        marker();
        return result;
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Activity activity = host.activity;
        // runOnUiThread posts the task because bridge calls arrive off the UI thread; mode 0 is
        // passed, though both modes behave alike.
        activity.runOnUiThread(new DownloadTask(activity, fileName, url, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String token) {
        marker();
        noop("YsO5xIfun4jHlMSHdHJ1Ze6fiMeUxIfHmMecxIk=", "YsO5xIfun4jHlMSHdHJ1Ze6fiMeUxIfHmMecxIk=");
        // Trace: a token equal to the first constant sets portrait to true. One equal to only the
        // second sets it to false, since hashedToken.equals(token) is false there. Any other token
        // leaves portrait unchanged.
        String hashedToken = decodeString("YsO5xIfun4jHlMSHdHJ1Ze6fiMeUxIfHmMecxIk=");
        if (hashedToken.equals(token)) {
            AppBootstrap.portrait = hashedToken.equals(token);
        } else {
            marker();
            noop("x5TDusSJ7p+Ix5TEh2ZhbHNl7p+Ix5TEh8eYx5jEiw==", "x5TDusSJ7p+Ix5TEh2ZhbHNl7p+Ix5TEh8eYx5jEiw==");
            if (decodeString("x5TDusSJ7p+Ix5TEh2ZhbHNl7p+Ix5TEh8eYx5jEiw==").equals(token)) {
                AppBootstrap.portrait = hashedToken.equals(token);
            }
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        marker();
    }
}
