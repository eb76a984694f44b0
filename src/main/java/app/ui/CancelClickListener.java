/*
 * Dismisses whatever dialog it is attached to. Neither mode nor the clicked button index is read,
 * so all modes behave the same.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Button that closes its dialog and does nothing else: the download dialog's cancel (mode 2), the
 * geolocation refusal (4), the saved-file dialog (5), the activation results (6, 7, 8) and the
 * message dialog of ActionClickListener (9).
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public CancelClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
