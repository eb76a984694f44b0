/*
 * Draws the scan frame from the shared CameraManager, or around the whole view when there is none.
 * It then maps the queued candidate points into that frame and empties the queue after each draw,
 * so every point shows for one frame only.
 */
package app.web.browser.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import camera.CameraManager;

/**
 * The viewfinder over the camera preview: a frame around the scanned area and the possible result
 * points that the decode thread reports. The points are added on the decode thread and drawn,
 * then cleared, on the UI thread.
 */
public final class ViewHost extends View {

    /**
     * ConcurrentLinkedQueue lets the decode thread add points while the UI thread iterates,
     * without a ConcurrentModificationException.
     */
    public final Collection<ResultPoint> possibleResultPoints = new ConcurrentLinkedQueue<>();

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.instance;
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            frame = new Rect(0, 0, getWidth(), getHeight());
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4);
        this.paint.setColor(0xFF00FF00);
        // The 4-pixel stroke is centered on its path, so the 2-pixel inset keeps the whole stroke
        // inside the frame.
        canvas.drawRect(frame.left + 2, frame.top + 2, frame.right - 2, frame.bottom - 2, this.paint);
        // The points are in the coordinates of the decoded crop, which spans the frame.
        Rect previewFrame = cameraManager == null ? null : cameraManager.framingRect;
        if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            // Example: a 600-pixel-wide frame over a 300-pixel-wide crop gives scaleX 2, so a
            // point at x 50 is drawn at frame.left plus 100.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(0xC0FFFF00);
            for (ResultPoint point : this.possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0f, this.paint);
            }
        }
        // The queue is cleared even when the scaling step is skipped, so points from an earlier
        // pass are not drawn later.
        this.possibleResultPoints.clear();
    }
}
