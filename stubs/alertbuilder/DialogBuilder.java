// Stand-in for appcompat's AlertDialog.Builder: compile-level, only the members this app touches.
package alertbuilder;

import android.content.Context;

import alert.AlertParams;
import alert.LoadingDialog;

public class DialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Ignores params: the dialog gets no title, list or listener, unlike appcompat's
     * Builder.create, which applies them to the dialog.
     */
    public LoadingDialog create() {
        return new LoadingDialog(this.context);
    }
}
