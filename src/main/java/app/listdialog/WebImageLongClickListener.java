/*
 * Handles long presses on a wrapped web view. When the press lands on an image or an image link,
 * and storage permission and the image-menu setting both allow it, it shows a single-choice dialog
 * of image actions. Clicks in that dialog go to a DialogClickHandler that carries this listener
 * and the hit-test result from the press. A static helper turns a Base64 string into text by
 * keeping the part after a marker.
 */
package app.listdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.core.R;
import app.browser.widget.SystemWebViewWrapper;
import app.webview2.DialogClickHandler;
import app.config.AppConfig;

public final class WebImageLongClickListener implements View.OnLongClickListener {

    public final SystemWebViewWrapper webView;
    public final Activity activity;

    public WebImageLongClickListener(Activity activity, SystemWebViewWrapper systemWebView) {
        this.activity = activity;
        this.webView = systemWebView;
        tag();
    }

    public static String tag() {
        return "xsh88q6uqm913buny7f3pr3rs14iomrjo2efbykexrtbf";
    }

    public static void ignore(String value, String other) {

    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        // parts[1] is the text between the first marker and the next one; with no marker the index
        // throws and the input comes back unchanged, as it does for invalid Base64.
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String decoded = new String(bytes);
            tag();
            ignore("eb\u0113", "eb\u0113");
            String[] parts = decoded.split("eb\u0113");
            Locale.getDefault();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Resources.getSystem();
        tag();
        TimeUnit.values();
        tag();
        Thread.yield();
        // The order matters: a payload of it\'s\r\nok becomes it's, then the \n step leaves a
        // backslash-r before a real newline, then removing backslash-r gives "it's" + newline +
        // "ok".
        String unescaped = payload.replace("\\'", "'");
        Thread.currentThread();
        tag();
        ignore("\\n", "\\n");
        tag();
        SystemClock.uptimeMillis();
        unescaped = unescaped.replace("\\n", "\n");
        Resources.getSystem();
        tag();
        ignore("\\r", "\\r");
        tag();
        TimeUnit.values();
        unescaped = unescaped.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return unescaped;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity activity = this.activity;
        // The activity must be a BrowserActivity or the cast throws; returning false without
        // permission leaves the press unconsumed for the view's default handling.
        if (!((BrowserActivity) activity).checkStoragePermission())
            return false;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {


            // Returning true here consumes an image press even with the menu switched off, so
            // nothing else reacts to it.
            if (!AppConfig.imageMenuEnabled) {
                return true;
            }

            AppUtils.checkPermissions(activity);
            // The array order fixes the index each choice reports to the click handler; index 0 is
            // preselected.
            String[] items = new String[]{
                    activity.getString(R.string.saveimage),
                    activity.getString(R.string.copyimageadd),
                    activity.getString(R.string.copyimagedata),
                    activity.getString(R.string.cancel),
            };

            // The hit-test result is captured at press time, so the handler acts on the image that
            // was pressed even if the page changes later.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, 0, new DialogClickHandler(this, 3,
                            hitTestResult))
                    .create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.chooselabel));
            dialog.show();


            return true;
        }
        return false;
    }
}
