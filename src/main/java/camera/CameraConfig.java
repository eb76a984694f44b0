/*
 * Reads the camera's preview format and the display size, then picks the supported preview size
 * closest to that display. It applies that size together with a 90-degree display orientation.
 * initFromCameraParameters must run before setDesiredCameraParameters, because the latter reads
 * cameraResolution and would throw while it is still null.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * The screen and camera sizes and the preview format. The screen is portrait and the camera
 * delivers landscape frames, which DecodeHandler turns upright by a quarter turn.
 */
public final class CameraConfig {

    public final Context context;

    public Point screenResolution;

    public Point cameraResolution;

    public int previewFormat;

    public String previewFormatString;

    public CameraConfig(Context context) {
        this.context = context;
    }

    public final void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        this.previewFormat = parameters.getPreviewFormat();
        this.previewFormatString = parameters.get("preview-format");
        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenResolution = size;
        this.cameraResolution = findBestPreviewSize(parameters, size);
    }

    public final void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(this.cameraResolution.x, this.cameraResolution.y);
        // This rotates only the on-screen preview. Frames passed to preview callbacks keep the
        // camera's own landscape orientation.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    /**
     * The supported preview size closest to the screen turned to landscape, or the screen size
     * rounded down to a multiple of 8 when the camera lists none.
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        // The screen is compared in landscape order because preview sizes put the longer side in
        // width. A 1080x1920 portrait screen is compared as 1920x1080.
        int screenWidth = Math.max(screen.x, screen.y);
        int screenHeight = Math.min(screen.x, screen.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Point best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The score is the sum of the absolute differences on both sides. Against
                // 1920x1080, a 1920x1080 size scores 0 and 1280x720 scores 1000. The strict
                // less-than keeps the first listed size on ties.
                int diff = Math.abs(size.width - screenWidth) + Math.abs(size.height - screenHeight);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(size.width, size.height);
                }
            }
        }
        if (best == null) {
            // Shifting right then left by 3 clears the low three bits, so a 1917-pixel side
            // becomes 1912.
            best = new Point((screenWidth >> 3) << 3, (screenHeight >> 3) << 3);
        }
        return best;
    }
}
