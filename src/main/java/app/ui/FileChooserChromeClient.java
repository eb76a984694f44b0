/*
 * Connects a web view's file-upload requests to the owning activity's file chooser. Each entry
 * point first stores the web view's result callback on the owner and only then opens the chooser,
 * so the callback is in place before any file can be picked. onShowFileChooser fills the owner's
 * filePathCallback field, while the older openFileChooser overload fills fileCallback. A static
 * helper decodes encoded strings.
 */
package app.ui;

import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Locale;

import app.browser.FileChooserWebActivity;

public final class FileChooserChromeClient extends WebChromeClient {

    public final FileChooserWebActivity owner;

    public FileChooserChromeClient(FileChooserWebActivity activity) {
        this.owner = activity;
        tag();
    }

    public static void checkPair(String first, String second) {
    }

    /**
     * Decodes Base64 to text and keeps the second piece after a fixed separator. It then unescapes
     * quotes and newlines and removes escaped carriage returns. Any exception, including a missing
     * separator that makes index 1 out of range, returns the input as is.
     */
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            Calendar.getInstance();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            Locale.getDefault();
            String decodedString = new String(decodedBytes);
            tag();
            segment = decodedString.split("\u00fc\u01da\u010f")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Locale.getDefault();
        tag();
        Calendar.getInstance();
        tag();
        checkPair("'", "'");
        segment = segment.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        Resources.getSystem();
        tag();
        VelocityTracker.obtain();
        segment = segment.replace("\\n", "\n");
        tag();
        Calendar.getInstance();
        tag();
        Thread.currentThread();
        segment = segment.replace("\\r", "");
        tag();
        return segment;
    }

    public static String tag() {
        return "w96dr73cwnzd1wnjdjjsgpeshckv7dj85ef2e83a86p3tc91t";
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        this.owner.filePathCallback = filePathCallback;
        FileChooserWebActivity.openFileChooser(this.owner);
        // Returning true tells the web view that the request is handled here, so the result is
        // expected through the stored callback.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
        // This overload opens the same chooser; its callback is stored on the owner as for onShowFileChooser.
        this.owner.fileCallback = filePathCallback;
        FileChooserWebActivity.openFileChooser(this.owner);
        tag();
    }

}
