/*
 * The fields are plain public slots that the caller fills before show(), which copies them onto
 * the AlertDialog each time it is called.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Message dialog filled in through its fields: title, message and up to two buttons with their
 * listeners. show() puts the fields on the dialog and shows it. width and height are the size the
 * caller gives its window.
 */
public final class MessageDialogBuilder extends AlertDialog {
    public int width;
    public int height;
    public Activity activity;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public MessageDialogBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public MessageDialogBuilder(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    // A problem while setting the dialog up is shown as a toast.
    public static void showError(Activity activity, String message) {
        // Static and independent of any dialog instance; it shows a short toast in the given
        // activity.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void show() {
        setTitle(this.title);
        setMessage(this.message);
        // A null button text skips that button, so a dialog with neither text has only its title
        // and message.
        if (this.positiveText != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, this.positiveText, this.positiveListener);
        }
        if (this.negativeText != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeText, this.negativeListener);
        }
        // The parent show() runs last, so the title, message and buttons are in place before the
        // window appears.
        super.show();
    }
}
