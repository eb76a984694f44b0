/*
 * Receives preview frames from the camera. If a handler is waiting, it posts the raw bytes
 * together with the configured preview width and height, then clears the handler so that only one
 * frame is delivered per arming.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the handler set by CaptureHandler, as message messageId with the
 * camera width and height in arg1 and arg2.
 */
public final class PreviewCallbackHandler implements Camera.PreviewCallback {

    public final CameraConfig cameraConfig;

    public final boolean oneShot;

    public Handler handler;

    public int messageId;

    public PreviewCallbackHandler(CameraConfig cameraConfig, boolean oneShot) {
        this.cameraConfig = cameraConfig;
        this.oneShot = oneShot;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = this.cameraConfig.cameraResolution;
        // With oneShot false, the callback unregisters itself, so the camera stops calling after
        // any frame until the callback is registered again.
        if (!this.oneShot) {
            camera.setPreviewCallback(null);
        }
        if (this.handler != null) {
            this.handler.obtainMessage(this.messageId, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            this.handler = null;
        }
    }
}
