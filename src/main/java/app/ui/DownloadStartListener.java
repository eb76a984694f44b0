/*
 * Receives download requests from a web view and does not start the download itself: each request
 * becomes a PermissionTask, built from this listener, the code 3 and the download URL, which runs
 * on the executor that AppUtils.getCallback() returns. The owner field keeps the activity
 * reachable from that task, and a static helper turns an encoded string into plain text.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.listdialog.AppUtils;
import app.webview.PermissionTask;

public final class DownloadStartListener implements DownloadListener {

    public final BrowserActivity owner;

    public DownloadStartListener(BrowserActivity owner) {
        this.owner = owner;
        tag();
    }

    /**
     * Base64-decodes the input with default flags, splits the text on a fixed three-character
     * separator and keeps the second piece. It then turns escaped quotes and newlines into real
     * characters and drops escaped carriage returns. If the separator is missing, parts has one
     * element and parts[1] throws, so the input comes back unchanged, as it does for invalid
     * Base64.
     */
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            byte[] decodedBytes = Base64.decode(encoded, 0);
            Collections.emptySet();
            String decodedString = new String(decodedBytes);
            tag();
            checkPair("a\u00f9\u010d", "a\u00f9\u010d");
            String[] parts = decodedString.split("a\u00f9\u010d");
            Locale.getDefault();
            segment = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Parcel.obtain();
        tag();
        checkPair("\\'", "\\'");
        tag();
        checkPair("'", "'");
        segment = segment.replace("\\'", "'");
        tag();
        tag();
        Parcel.obtain();
        segment = segment.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        tag();
        Executors.defaultThreadFactory();
        tag();
        Looper.getMainLooper();
        segment = segment.replace("\\r", "");
        SystemClock.elapsedRealtime();
        tag();
        return segment;
    }

    public static void checkPair(String first, String second) {
    }

    public static String tag() {
        return "i6dber8eah9yf0pokzh0pzu3k7jzincysvtej2o";
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppUtils.getCallback().execute(new PermissionTask(this, 3, url));
        tag();
    }

}
