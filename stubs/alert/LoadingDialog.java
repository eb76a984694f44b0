// Stand-in for appcompat's AlertDialog (the dialog built by the spinner popup): compile-level, only the members this app touches.
package alert;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public class LoadingDialog extends Dialog {
    public final AlertController alert;

    public LoadingDialog(Context context) {
        super(context);
        this.alert = new AlertController(context);
    }
}
