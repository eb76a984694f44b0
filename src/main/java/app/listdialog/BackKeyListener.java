/*
 * A dialog key listener that consumes the back key and lets every other key through. mode is
 * stored but does not change the result.
 */
package app.listdialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for dialogs that must be answered with a button (the update dialog, mode 0, and the
 * activation dialog, mode 1): the back key is consumed, so it neither closes the dialog nor reaches
 * the activity.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;

    public BackKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both the down and the up event of the back key are consumed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
