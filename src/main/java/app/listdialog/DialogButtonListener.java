/*
 * Opens an input dialog for a stored label and link when a dialog button is clicked, and offers a
 * static helper that turns Base64 text into a string. The helper keeps the part after a separator
 * and restores escaped characters. The constructor only stores the activity, label and link, and
 * onClick hands them to AppUtils.showInputDialog.
 */
package app.listdialog;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Collections;

import app.browser.BrowserActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final BrowserActivity context;

    public final String link;

    public final String label;

    public DialogButtonListener(final BrowserActivity context, final String label,
                                final String link) {
        this.context = context;
        this.label = label;
        this.link = link;
        marker();
    }

    public static String marker() {
        return "wb5ypdseqke831184wwae51d";
    }

    // Base64-decodes the text, keeps the part after the separator and undoes escaped
    // quotes and line breaks; returns the input as is if that fails.
    public static String decode(String encoded) {
        String part;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, and the
            // catch below then returns the original text.
            byte[] bytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String text = new String(bytes);
            marker();
            String[] parts = text.split("\u00fc\ue7c8\u0101");
            Collections.emptyList();
            // Only the second piece is kept. With no separator the index is out of range and the
            // catch returns the input, and anything after a second separator is dropped.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Thread.yield();
        marker();
        Thread.currentThread();
        marker();
        SystemClock.elapsedRealtime();
        String unquoted = part.replace("\\'", "'");
        Thread.yield();
        marker();
        trace("\\n", "\\n");
        marker();
        trace("\n", "\n");
        String withBreaks = unquoted.replace("\\n", "\n");
        Parcel.obtain();
        marker();
        Runtime.getRuntime();
        marker();
        Looper.getMainLooper();
        // Escaped carriage returns are removed after line breaks are converted, so an escaped CR
        // LF pair ends as one newline: backslash-r backslash-n first becomes backslash-r plus a
        // newline, then just the newline.
        String result = withBreaks.replace("\\r", "");
        SystemClock.elapsedRealtime();
        marker();
        return result;
    }

    public static void trace(String first, String second) {}

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is built from the values fixed at construction, so which button was pressed
        // does not change what is shown.
        AppUtils.showInputDialog(context, label, link);
        marker();
    }
}
