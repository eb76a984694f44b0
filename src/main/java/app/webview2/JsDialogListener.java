/*
 * Settles the page's pending JavaScript dialog when a button is pressed. It calls confirm or
 * cancel on whichever engine's JsResult it holds, then dismisses the dialog.
 */
package app.webview2;

import android.content.DialogInterface;

/**
 * Button of a page's alert or confirm dialog. It answers the page's JsResult, from the system web
 * view (android.webkit) or from the X5 one: modes 1 and 3 (the positive buttons of alert and
 * confirm) confirm it, modes 0 and 2 (the negative buttons) cancel it.
 */
public final class JsDialogListener implements DialogInterface.OnClickListener {
    public final Object jsResult;
    public final int mode;

    public JsDialogListener(Object jsResult, int mode) {
        this.jsResult = jsResult;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any mode other than 1 or 3 cancels, including values outside 0 to 3.
        boolean confirm = this.mode == 1 || this.mode == 3;
        if (this.jsResult instanceof android.webkit.JsResult) {
            android.webkit.JsResult result = (android.webkit.JsResult) this.jsResult;
            if (confirm) {
                result.confirm();
            } else {
                result.cancel();
            }
        } else {
            // Anything that is not an android.webkit.JsResult is cast to the X5 type, so jsResult
            // must be one of the two.
            com.tencent.smtt.export.external.interfaces.JsResult result = (com.tencent.smtt.export.external.interfaces.JsResult) this.jsResult;
            if (confirm) {
                result.confirm();
            } else {
                result.cancel();
            }
        }
        // Dismissal follows the answer in both branches.
        dialog.dismiss();
    }
}
