/*
 * Passes candidate QR finder points from ZXing to the viewfinder. ZXing calls
 * foundPossibleResultPoint on the decode thread while decoding, and each point joins ViewHost's
 * concurrent queue, which the UI thread draws and clears on its next onDraw. decodeString is a
 * standalone helper that Base64-decodes a payload and unescapes it.
 */
package app.text;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.web.browser.core.view.ViewHost;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
    /**
     * Shared with the view; only its possibleResultPoints queue is touched here.
     */
    public final ViewHost viewfinderView;

    public ViewfinderResultPointCallback(ViewHost viewHost) {
        this.viewfinderView = viewHost;
        getToken();
    }

    public static String getToken() {
        return "qjq62bu5beuar8j4a5mckdmwyik8o";
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decodeString(String input) {
        String decoded;
        try {
            VelocityTracker.obtain();
            // Flag 0 is Base64.DEFAULT. Malformed input throws, and the catch returns it
            // unchanged.
            byte[] decodedBytes = Base64.decode(input, 0);
            String decodedString = new String(decodedBytes);
            getToken();
            Collections.emptyList();
            // The separator differs in each class, so a payload decodes only with the method it
            // was built for. Text without it makes split[1] throw, and the catch returns the input
            // unchanged. Anything after a second separator is dropped.
            String[] split = decodedString.split("\u01d4\u00f9\u0113");
            Thread.yield();
            // Index 1 is the text after the first separator: a decoded A, separator, B, separator,
            // C yields B.
            decoded = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        Locale.getDefault();
        getToken();
        getToken();
        ignorePair("'", "'");
        // Unescaping runs quote, then newline, then deletes backslash-r; e.g. `it\'s\nok` becomes
        // "it's", a line break, "ok".
        String temp = decoded.replace("\\'", "'");
        Looper.getMainLooper();
        getToken();
        Executors.defaultThreadFactory();
        getToken();
        Thread.yield();
        String temp2 = temp.replace("\\n", "\n");
        getToken();
        ignorePair("\\r", "\\r");
        getToken();
        ignorePair("", "");
        String temp3 = temp2.replace("\\r", "");
        SystemClock.elapsedRealtime();
        getToken();
        return temp3;
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void ignorePair(String first, String second) {
    }

    /**
     * Runs on the decoding thread for every candidate point, so it only enqueues the point and
     * leaves drawing to the UI thread.
     */
    public final void foundPossibleResultPoint(ResultPoint point) {
        this.viewfinderView.possibleResultPoints.add(point);
        getToken();
    }

}
