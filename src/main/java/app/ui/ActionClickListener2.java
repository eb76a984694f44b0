package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import app.webview.CallbackHolder;

/**
 * Click handler whose action is fixed by mode. 0 starts the in-app download of the URL in target,
 * and any other value copies target's EditText text to the clipboard.
 */
public final class ActionClickListener2 implements android.view.View.OnClickListener {
    public final BrowserActivity activity;
    public final Object target;
    public final int mode;

    /**
     * target must be a String when mode is 0 and an EditText otherwise, or onClick throws
     * ClassCastException on the cast.
     */
    public ActionClickListener2(BrowserActivity activity, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        tag();
    }

    public static void trace(String first, String second) {}

    // Decodes Base64 text, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String unwrap(String encoded) {
        String payload;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            tag();
            trace("eb\u0113", "eb\u0113");
            // Only the text between the first and second separator is kept, so "AebēBebēC" gives
            // "B". With no separator, or nothing after it, split returns one element and the
            // parts[1] read throws.
            String[] parts = decoded.split("eb\u0113");
            ViewConfiguration.getLongPressTimeout();
            // Both bad Base64 and a missing payload end in the catch, so the caller gets the
            // encoded text back instead of an exception.
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Collections.emptySet();
        tag();
        Calendar.getInstance();
        tag();
        // Escaped quotes become plain quotes, escaped \n becomes a real newline, and escaped \r is
        // dropped, so "a\'b\nc\r" ends as "a'b", newline, "c".
        String withQuotes = payload.replace("\\'", "'");
        Locale.getDefault();
        tag();
        trace("\\n", "\\n");
        tag();
        VelocityTracker.obtain();
        String withNewlines = withQuotes.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        tag();
        tag();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        tag();
        return result;
    }

    public static String tag() {
        return "afzr2mp8anzhojc2vxrmb3wpfyabmogyh9j3yk3";
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                {
                    // This branch relies on target being a String, as set up through the
                    // constructor.
                    final String url = (String) this.target;
                    BaseDownloadTask task = FileDownloader.getImpl().create(url);
                    tag();
                    Thread.currentThread();
                    task.setPath(TextDecoder.decodeText(unwrap("x5jFq8SFZWLEk3g1YkhuTVNQeDVSbHhJTXZjMlJqWVhKa0wxQnBZM1IxY21Weng1Umx4SVBGcThlV3hKRT1lYsSTYcWrxIU=")), true);
                    task.setCallbackProgressTimes(300);
                    task.setMinIntervalUpdateSpeed(400);
                    task.setListener(new CallbackHolder(16, this));
                    // start() refuses a task already in the queue, so the buttons keep their
                    // state then. The buttons are switched only after the start. Start is disabled
                    // so a second click cannot start another download, and cancel becomes the only
                    // active control.
                    task.start();
                    activity.bottomLeftButton.setEnabled(false);
                    activity.bottomMiddleButton.setEnabled(true);
                    tag();
                    return;
                }

            default:
                {
                    tag();
                    trace("w7zFq8SVZWLEk3hhdkhtTVNMeDVSbHhJTmpiR2x3WW05aGNtVEhsR1hFZzhlY1k4U05lYsSTx5rFq8SB",
                            "w7zFq8SVZWLEk3hhdkhtTVNMeDVSbHhJTmpiR2x3WW05aGNtVEhsR1hFZzhlY1k4U05lYsSTx5rFq8SB");
                    // The service name comes from a decoded string, and the cast assumes it names
                    // the clipboard service. A null result would fail at setPrimaryClip.
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(TextDecoder.decodeText(unwrap(
                            "w7zFq8SVZWLEk3hhdkhtTVNMeDVSbHhJTmpiR2x3WW05aGNtVEhsR1hFZzhlY1k4U05lYsSTx5rFq8SB")));
                    EditText editText = (EditText) this.target;
                    // getText() is read twice, so the clip label and the clip content are the same
                    // text.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                    tag();
                    trace("x5zHlsSDZWLEk3c3ekR1c1NOeDVSbHhJUG1uTHJsbWFqbm9JSGx0N0xudTQvbWk3Zm90SjNsaUxEbGlhcmxpSWZtbmIvSGxHWEVnOE82WThTUGVixJPDvMeYxIM=",
                            "x5zHlsSDZWLEk3c3ekR1c1NOeDVSbHhJUG1uTHJsbWFqbm9JSGx0N0xudTQvbWk3Zm90SjNsaUxEbGlhcmxpSWZtbmIvSGxHWEVnOE82WThTUGVixJPDvMeYxIM=");
                    // The toast is shown only after setPrimaryClip returns without throwing.
                    Toast.makeText(activity,
                            TextDecoder.decodeText(unwrap(
                                    "x5zHlsSDZWLEk3c3ekR1c1NOeDVSbHhJUG1uTHJsbWFqbm9JSGx0N0xudTQvbWk3Zm90SjNsaUxEbGlhcmxpSWZtbmIvSGxHWEVnOE82WThTUGVixJPDvMeYxIM=")),
                            android.widget.Toast.LENGTH_SHORT).show();
                    tag();
                    return;
                }
        }
    }
}
