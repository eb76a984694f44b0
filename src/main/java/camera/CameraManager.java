/*
 * Keeps one process-wide manager and one camera. init builds the manager on the application
 * context and openDriver opens and configures the camera on a surface. stopPreview ends a running
 * preview and disarms both callbacks, and closeDriver releases the camera. The config, frame
 * callback and focus callback are built together and share one CameraConfig, so the frame callback
 * reports the preview size chosen during openDriver.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera of the capture screen: opens and configures it on the preview surface, and
 * holds the callbacks that hand preview frames and focus results to the scan handlers.
 */
public final class CameraManager {

    public static CameraManager instance;

    /**
     * The camera is static, so it outlives any one manager: a manager rebuilt by init still sees
     * an already open camera and skips reopening it.
     */
    public static Camera camera;

    public final CameraConfig cameraConfig;

    /**
     * Frames come through a one-shot callback, so each decode asks for the next frame itself.
     */
    public final boolean oneShot;

    public final PreviewCallbackHandler previewCallbackHandler;

    public final AutoFocusCallback autoFocusCallback;

    /**
     * The framing rectangle in preview coordinates. DecodeHandler scales it from getFramingRect()
     * on the first frame and caches it here.
     */
    public Rect framingRect;

    public boolean previewing;

    public boolean initialized;

    private CameraManager(Context context) {
        this.cameraConfig = new CameraConfig(context);
        this.oneShot = true;
        this.previewCallbackHandler = new PreviewCallbackHandler(this.cameraConfig, this.oneShot);
        this.autoFocusCallback = new AutoFocusCallback();
    }

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        // The manager is rebuilt only when the application context differs. Repeated calls from
        // the same app keep the existing instance with its framingRect and initialized flag.
        if (instance == null || instance.cameraConfig.context != appContext) {
            instance = new CameraManager(appContext);
        }
    }

    /**
     * Opens the back camera on the given surface. The parameters are read once, then the preview
     * size and the portrait orientation are applied.
     */
    public final void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none. That null is turned into an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            // Parameters are read only on the first open for this manager, so screenResolution and
            // cameraResolution stay fixed afterwards. They are still applied to every newly opened
            // camera.
            if (!this.initialized) {
                this.initialized = true;
                this.cameraConfig.initFromCameraParameters(camera);
            }
            this.cameraConfig.setDesiredCameraParameters(camera);
        }
    }

    public final void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public final void stopPreview() {
        if (camera != null && this.previewing) {
            // With oneShot true this is skipped, because a one-shot preview callback has already
            // unregistered itself after its frame.
            if (!this.oneShot) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // With the handlers dropped, a frame or focus result arriving after the stop is not
            // posted, since both callbacks check for a null handler.
            this.previewCallbackHandler.handler = null;
            this.autoFocusCallback.handler = null;
            this.previewing = false;
        }
    }

    /**
     * The framing rectangle in screen coordinates: the whole portrait screen, so the whole frame
     * is decoded. Null only before the camera parameters have been read.
     */
    public final Rect getFramingRect() {
        Point screenResolution = this.cameraConfig.screenResolution;
        if (screenResolution == null) {
            return null;
        }
        // For a 1080x1920 screen this gives Rect(0, 0, 1080, 1920).
        return new Rect(0, 0, screenResolution.x, screenResolution.y);
    }
}
