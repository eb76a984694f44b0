/*
 * Runs the QR scanner's camera lifecycle and the album decode. onResume opens the camera through
 * CameraManager once the preview surface exists, either at once or from surfaceCreated, and
 * initCamera then creates the CaptureHandler held in resultHandler. onPause undoes this in reverse
 * order: it stops the decode thread, drops pending results, then stops the preview and closes the
 * driver. An album pick arrives in onActivityResult and is copied to a readable path. DispatchTask
 * 14 decodes it off the main thread and reports back through handler as message 101 or 102.
 */
package app.browser.core.capture.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import camera.CameraManager;

import app.browser.core.R;
import app.listdialog.MessageEvent;
import app.scan.CaptureHandler;
import app.share.CaptureButtonListener;
import app.web.browser.core.view.ViewHost;
import app.worker.DispatchTask;

/**
 * The QR scanner: a camera preview under the viewfinder, with buttons to close, toggle the torch
 * and decode an image picked from the album. A found text is posted as MessageEvent 33221 for the
 * browser, and the screen closes.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {

    public ViewHost viewfinderView;

    /** The CaptureHandler while the camera is open; DecodeHandler reports to it. */
    public Handler resultHandler;

    public boolean vibrateOnResult;

    /**
     * initCamera reapplies this after each reopen, so the torch setting survives a pause and
     * resume.
     */
    public boolean torchOn;

    /** The image picked from the album, read by DispatchTask 14. */
    public String imagePath;

    /** Receives the album decode from DispatchTask 14: 101 with the text in obj, 102 when none was found. */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to open
     * the camera now or wait for the surface.
     */
    public boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        CameraManager.init(this);
        this.viewfinderView = (ViewHost) findViewById(R.id.viewfinder_view);
        findViewById(R.id.scan_close).setOnClickListener(new CaptureButtonListener(this, 0));
        findViewById(R.id.scan_torch).setOnClickListener(new CaptureButtonListener(this, 1));
        findViewById(R.id.scan_album).setOnClickListener(new CaptureButtonListener(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraManager.init(this);
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (this.hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The camera is opened once the surface exists, in surfaceCreated.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.resultHandler != null) {
            CaptureHandler captureHandler = (CaptureHandler) this.resultHandler;
            // The decode thread is told to quit and waited on for up to 500 ms before the camera
            // is stopped; if it takes longer, the wait is abandoned.
            Message.obtain(captureHandler.decodeThread.handler, R.id.quit).sendToTarget();
            try {
                captureHandler.decodeThread.join(500L);
            } catch (InterruptedException ignore) {
            }
            // Results already queued are removed, so none is handled after the handler is dropped.
            captureHandler.removeMessages(R.id.decode_succeeded);
            captureHandler.removeMessages(R.id.decode_failed);
            // Clearing this makes the next initCamera build a fresh CaptureHandler.
            this.resultHandler = null;
        }
        CameraManager.instance.stopPreview();
        CameraManager.instance.closeDriver();
    }

    /** Opens the camera on the surface and starts scanning; a camera that cannot open leaves the preview empty. */
    public void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails, no CaptureHandler is created, so nothing decodes until a later
            // resume succeeds.
            CameraManager.instance.openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            return;
        }
        if (this.torchOn) {
            updateTorch();
        }
        // A handler still held is kept, so only one CaptureHandler exists at a time.
        if (this.resultHandler == null) {
            this.resultHandler = new CaptureHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated callback from opening the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; onPause closes the camera itself.
        this.hasSurface = false;
    }

    /** Applies torchOn to the open camera. */
    public void updateTorch() {
        Camera camera = CameraManager.camera;
        // With no open camera there is nothing to apply; initCamera applies torchOn again once one
        // opens.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(this.torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 is handled, so a cancelled pick does nothing. A
        // null intent still starts DispatchTask 14, with a null path.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            this.imagePath = data == null ? null : toImagePath(data.getData());
            // Decoding runs on a new thread so the image is not read on the main thread; its
            // result comes back through handler.
            new Thread(new DispatchTask(14, this)).start();
        }
    }

    /**
     * A file path for the picked image: the path of a file uri, or a copy of a content uri in the
     * cache directory. Null when it cannot be read, which DispatchTask 14 reports as not found.
     */
    public String toImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every content pick overwrites the same cache file, scan_image.
        File file = new File(getCacheDir(), "scan_image");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null when the provider gives no stream.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return file.getPath();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 101:
                // The same result as a camera decode (CaptureHandler decode_succeeded).
                MessageEvent event = new MessageEvent(33221);
                event.text = (String) message.obj;
                EventBus.getDefault().post(event);
                // Finishing right after posting hands control back to the browser with the text.
                finish();
                return true;
            case 102:
                Toast.makeText(this, R.string.scan_failed, Toast.LENGTH_SHORT).show();
                // A failed album decode keeps the scanner open for another try.
                return true;
            default:
                return false;
        }
    }
}
