/*
 * Holds a thrown error together with the object it came from and the browser activity that should
 * deal with it, all in final fields set once by the constructor. The static decodeText turns an
 * encoded string into display text: it Base64-decodes the input, keeps the piece after the
 * separator, then restores escaped quotes and newlines and drops escaped carriage returns.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;

public final class FailureHolder {
    public final BrowserActivity handler;
    public final Object owner;
    public final Throwable error;

    public FailureHolder(Throwable error, Object owner, BrowserActivity handler) {
        this.error = error;
        this.owner = owner;
        this.handler = handler;
        key();
    }

    // Decodes Base64, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String text) {
        String firstPart;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            System.nanoTime();
            String data = new String(decodedBytes);
            key();
            pad("\u01d6b\u010f", "\u01d6b\u010f");
            String[] parts = data.split("\u01d6b\u010f");
            Looper.getMainLooper();
            // A decoded string without the separator gives a one-element array, so this index
            // throws and the catch hands back the original input; malformed Base64 ends in the
            // same catch.
            firstPart = parts[1];
        } catch (Exception e) {
            key();
            return text;
        }
        Thread.yield();
        key();
        pad("\\'", "\\'");
        key();
        ViewConfiguration.getLongPressTimeout();
        // Quotes are restored first. For example, the piece it\'s\nok becomes it's, a real line
        // break, then ok, and any \r sequence is removed.
        String unescaped = firstPart.replace("\\'", "'");
        System.currentTimeMillis();
        key();
        Resources.getSystem();
        key();
        pad("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        key();
        key();
        Collections.emptyList();
        String result = withNewlines.replace("\\r", "");
        Locale.getDefault();
        key();
        return result;
    }

    public static void pad(String str, String other) {
    }

    public static String key() {
        return "iahf6p7o9n1fsh0s4kxv8t0jjlrk02v6j21lw";
    }
}
