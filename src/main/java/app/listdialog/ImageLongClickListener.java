/*
 * Handles long presses on the browser web view and offers an image menu when the pressed element
 * is an image. It first checks storage permission, then shows a dialog whose choice goes to
 * DialogClickHandler along with this listener, the code 4 and the hit result.
 */
package app.listdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;
import app.web.browser.widget.BrowserWebView;
import app.config.AppConfig;
import app.webview2.DialogClickHandler;

public final class ImageLongClickListener implements View.OnLongClickListener {

    public final BrowserWebView webView;

    public final Activity activity;

    public ImageLongClickListener(Activity activity, BrowserWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Base64-decodes the text, keeps the piece after the first fixed separator, and turns escaped
     * quotes and newlines back into real ones.
     */
    public static String decodeText(final String text) {
        try {
            String decoded = new String(Base64.decode(text, Base64.DEFAULT));
            String[] temporary = (decoded).split("d\u016b\u0113");
            // With no separator the array has one element, so this throws and the catch returns
            // the input unchanged.
            String result = temporary[1];
            return result
                    .replace("\\'", "'")
                    .replace("\\n", "\n")
                    .replace("\\r", "");
        } catch (Exception e) {
            return text;
        }

    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        if (!((BrowserActivity)activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hit = webView.getHitTestResult();
        if ((hit.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // With the menu disabled, image presses are still consumed, so nothing else handles
            // them.
            if (!AppConfig.imageMenuEnabled) {
                return true;
            }
            AppUtils.checkPermissions(activity);
            String[] items = new String[]{
                    activity.getString(R.string.saveimage),
                    activity.getString(R.string.copyimageadd),
                    activity.getString(R.string.copyimagedata),
                    activity.getString(R.string.cancel)
            };
            final AlertDialog alert = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, 0, new DialogClickHandler(this, 4, hit)).create();
            alert.setCancelable(true);
            alert.setTitle(activity.getString(R.string.chooselabel));
            alert.show();
            return true;
        }
        // Non-image hits stay unconsumed for other handlers.
        return false;
    }
}
