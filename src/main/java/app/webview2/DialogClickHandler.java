/*
 * Handles dialog button clicks through one listener class that picks its action from an integer
 * type set at construction. Type 0 grants a geolocation request, type 1 passes a URL to the
 * UpdateChecker's activity, and type 2 starts an activity for a URI. Type 4 saves an image chosen
 * from an X5 hit test, and every other type saves one from a platform WebView hit test. The fields
 * target and argument are untyped, and each branch casts them, so the constructor's caller must
 * pass the pair its type expects.
 */
package app.webview2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.listdialog.ImageLongClickListener;
import app.listdialog.ImageSaveTask;
import app.listdialog.UpdateChecker;
import app.listdialog.WebImageLongClickListener;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int type;
    public final Object argument;
    public final Object target;

    /**
     * The string argument comes second here; in the other constructor the argument comes first and
     * may be any object.
     */
    public DialogClickHandler(Object target, String argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    public DialogClickHandler(Object argument, int type, Object target) {
        this.type = type;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Unwraps a Base64-wrapped string; returns the input unchanged when it is not wrapped.
     */
    public static String decode(String s) {
        String payload;
        try {
            String decoded = new String(Base64.decode(s, 0));
            // The split needs the marker; if it is missing, index 1 throws and the input comes
            // back unchanged.
            payload = decoded.split("a\u01dc\u0107")[1];
        } catch (Exception e) {
            return s;
        }
        return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                ((GeolocationPermissionsCallback) target).invoke((String) argument, true, true);
                break;
            case 1:
                UpdateChecker checker = (UpdateChecker) target;
                // The argument must be a URL string; the activity receives itself as the context.
                checker.activity.handleExternalUrl(checker.activity, (String) argument);
                break;
            case 2:
                Uri uri = Uri.parse((String) argument);
                String intentAction = TextDecoder.decodeText(decode("x5bFq8SHYcecxIdac2VXeElYSGxHWEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1V1NVVlh4NVJseElQSG1NZWF4SVU9YcecxIfHlMeYxIk="));
                // The action comes from a decoded constant and the data is the parsed argument, so
                // target must be a BrowserActivity.
                Intent intent = new Intent(intentAction, uri);
                ((BrowserActivity) target).startActivity(intent);
                dialog.dismiss();
                break;
            case 4:
                String x5ImgUrl = ((com.tencent.smtt.sdk.WebView.HitTestResult) target).getExtra();
                // Only the first three items (which 0 to 2) start a save on a new thread; any
                // other item just closes the dialog.
                if (which < 3) {
                    new Thread(new ImageSaveTask(x5ImgUrl, ((ImageLongClickListener) argument).activity, which, 0)).start();
                }
                dialog.cancel();
                break;
            // Covers type 3 and any unknown type, which therefore expect a platform
            // WebView.HitTestResult and a WebImageLongClickListener.
            default:
                String realImgUrl = ((WebView.HitTestResult) target).getExtra();
                if (which < 3) {
                    new Thread(new ImageSaveTask(realImgUrl, ((WebImageLongClickListener) argument).activity, which, 0)).start();
                }
                dialog.cancel();
                break;
        }
    }
}
