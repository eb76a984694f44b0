/*
 * Turns one autofocus completion into a delayed message. The waiting handler receives messageId
 * with the success flag as obj, AUTOFOCUS_INTERVAL_MS (1.5 s) after focusing ends.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Reports a focus result to the handler set by CaptureHandler, 1.5 s later, so focusing repeats
 * at that pace while scanning.
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {

    public static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    public Handler handler;

    public int messageId;

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (this.handler != null) {
            this.handler.sendMessageDelayed(this.handler.obtainMessage(this.messageId, success), AUTOFOCUS_INTERVAL_MS);
            // Clearing the handler makes each arming good for one message. The receiver must set
            // handler again before the next focus request, or that result is dropped.
            this.handler = null;
        }
    }
}
