/*
 * Forwards a dialog's cancel event to the BrowserActivity given at construction by calling its
 * cancelFileCallbacks. The static unwrap helper turns separator-wrapped Base64 text back into
 * plain text and needs no instance.
 */
package app.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

public final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    public final app.browser.BrowserActivity activity;

    public DialogCancelListener(app.browser.BrowserActivity activity) {
        this.activity = activity;
        tag();
    }

    public static String tag() {
        return "oj2vrztndzo9vfwkq7zd7";
    }

    public static void trace(String first, String second) {}

    // Decodes Base64 text, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String unwrap(String encoded) {
        String payload;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            tag();
            // The split pattern is a regex with no special characters, so it matches literally;
            // text lacking it yields one part, and reading parts[1] then throws into the catch,
            // which returns the original input.
            String[] parts = decoded.split("aa\u0109");
            System.currentTimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Thread.currentThread();
        tag();
        trace("\\'", "\\'");
        tag();
        trace("'", "'");
        // Escapes are resolved quotes first, then newlines, then carriage returns, so a payload
        // such as it\'s\r\n ends up as it's followed by one real newline.
        String withQuotes = payload.replace("\\'", "'");
        System.nanoTime();
        tag();
        trace("\\n", "\\n");
        tag();
        trace("\n", "\n");
        String withNewlines = withQuotes.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        trace("\\r", "\\r");
        tag();
        Parcel.obtain();
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        tag();
        return result;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialogInterface) {
        this.activity.cancelFileCallbacks();
        tag();
    }
}
