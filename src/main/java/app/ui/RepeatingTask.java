/*
 * Keeps the clipboard cleared on a fixed cycle: the Runnable calls the activity's clearClipboard
 * and then schedules itself again on the given Handler. Once first posted, the loop has no stop
 * condition of its own and ends only when the callback leaves the Handler's queue, for example
 * through removeCallbacks with this same instance. Each run executes on the thread of the
 * Handler's Looper.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Base64;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Runnable that clears the clipboard and then re-posts itself every 2000 ms for as long as it
 * stays queued. Both switch branches do the same thing, so mode does not change behavior.
 */
public final class RepeatingTask implements Runnable {
    public final app.browser.BrowserActivity activity;
    /**
     * This is both the queue the task re-posts itself to and the one a caller must clear to stop
     * the cycle.
     */
    public final android.os.Handler handler;
    public final int mode;

    public RepeatingTask(app.browser.BrowserActivity activity, android.os.Handler handler, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.handler = handler;
        tag();
    }

    public static void trace(String first, String second) {}

    // Decodes Base64 text, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String unwrap(String encoded) {
        String payload;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Collections.emptyList();
            String decoded = new String(bytes);
            tag();
            trace("c\u00fa\u0109", "c\u00fa\u0109");
            // The separator holds no regex metacharacters, so it splits literally; a missing
            // separator leaves one part, parts[1] throws, and the input comes back unchanged.
            String[] parts = decoded.split("c\u00fa\u0109");
            Calendar.getInstance();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        tag();
        trace("\\'", "\\'");
        tag();
        Thread.yield();
        String withQuotes = payload.replace("\\'", "'");
        Calendar.getInstance();
        tag();
        trace("\\n", "\\n");
        tag();
        Runtime.getRuntime();
        String withNewlines = withQuotes.replace("\\n", "\n");
        Calendar.getInstance();
        tag();
        Executors.defaultThreadFactory();
        tag();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    public static String tag() {
        return "tle0liuoxe2vye8optyaw9cm2ywg4krhh8wh0sc0mz";
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    this.activity.clearClipboard();
                    // Re-posting only after clearing means an exception in clearClipboard ends the
                    // cycle, and the 2000 ms counts from this point, so runs are spaced at least
                    // two seconds apart.
                    this.handler.postDelayed(this, 2000);
                    tag();
                    return;
                }
            default:
                {
                    this.activity.clearClipboard();
                    this.handler.postDelayed(this, 2000);
                    tag();
                    return;
                }
        }
    }
}
