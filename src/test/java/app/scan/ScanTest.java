/*
 * Drives the scan flow end to end under Robolectric: the browser's scan control starts
 * CaptureActivity, a synthetic camera frame or a picked image file is decoded, and the decoded
 * text must become the URL that the browser's inner web view last loaded. Helpers build the
 * inputs, either an NV21 preview frame sized to the configured camera resolution or a 240-pixel
 * PNG. await pumps the main looper until a result shows up. Each test records the controllers it
 * starts in fields so that tearDown can end them, and camera state is read through the static
 * CameraManager.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import app.browser.BrowserActivity;
import app.listdialog.AppUtils;
import app.browser.core.R;
import app.browser.core.capture.activity.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code from the camera or an album image; the browser loads the text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Both the QR encoders and the browser assertion use this text, so a decode that changes it
     * shows up as a load that never matches.
     */
    static final String TEXT = "http://127.0.0.1/scanned-page";

    /**
     * Set only by the start helpers; a null field means that activity was never started in this
     * test, and tearDown skips it.
     */
    ActivityController<BrowserActivity> browser;
    ActivityController<CaptureActivity> capture;

    @After
    public void tearDown() {
        // The scanner is ended before the browser, the reverse of the order in which a test starts
        // them.
        if (capture != null) {
            capture.pause().stop().destroy();
        }
        if (browser != null) {
            browser.pause().stop().destroy();
        }
    }

    BrowserActivity startBrowser() {
        // setup() runs create, start and resume and makes the activity visible, so its views and
        // click listeners exist when this returns.
        browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        return browser.get();
    }

    CaptureActivity startCapture(Intent intent) {
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = capture.get();
        // Robolectric never creates the surface; the activity opens the camera once it exists.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        return activity;
    }

    /**
     * Encodes the text as a square QR bit matrix with the given side; set bits are dark modules.
     */
    static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** An NV21 preview frame of the camera's size, white, with the code (if any) in its middle. */
    static byte[] frame(String text) throws Exception {
        Point res = CameraManager.instance.cameraConfig.cameraResolution;
        // NV21 holds one luma byte per pixel followed by interleaved chroma at quarter resolution,
        // which is half again as many bytes: a 640x480 preview gives 307200 + 153600 = 460800
        // bytes.
        byte[] data = new byte[res.x * res.y * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the frame is a colourless white page.
        Arrays.fill(data, 0, res.x * res.y, (byte) 255);
        Arrays.fill(data, res.x * res.y, data.length, (byte) 128);
        if (text != null) {
            // The code takes three quarters of the shorter side: for 640x480 that is 360, placed
            // at left 140 and top 60, so white margin surrounds it.
            BitMatrix m = qr(text, Math.min(res.x, res.y) * 3 / 4);
            int left = (res.x - m.getWidth()) / 2;
            int top = (res.y - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // Row-major index into the luma plane; only dark modules are written, and
                        // they are set to 0.
                        data[(top + y) * res.x + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    static File png(String text, File dir) throws Exception {
        // Builds the image pixel by pixel from the matrix, with dark modules black and the rest
        // white. With no text, an empty 240-square matrix yields an all-white image, which is the
        // no-code case.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? new BitMatrix(240) : qr(text, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Files land in the given directory under a fixed name per case, so a later call for the
        // same case overwrites the earlier file.
        File file = new File(dir, (text == null ? "blank" : "code") + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Runs the main looper until the condition holds; background decoding may take a moment. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to five seconds, idling the looper and sleeping 20 ms each round so that
        // results posted from other threads get delivered.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop: the condition is asserted however the loop ended,
        // so a timeout fails here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The album button opens the picker (request 100); the picked file comes back as its result. */
    static void pick(CaptureActivity scanner, File file) {
        // Nothing is really launched: the shadow records the chooser intent and its request code,
        // and receiveResult hands back a file URI as if the user had picked that file.
        scanner.findViewById(R.id.scan_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(100, picker.requestCode);
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * x5WebView wraps a platform web view in inner, and that view's shadow records the last URL
     * passed to loadUrl.
     */
    static String loaded(BrowserActivity activity) {
        return shadowOf(activity.x5WebView.inner).getLastLoadedUrl();
    }

    /**
     * Only INTERNET is granted, so CAMERA stays denied and the check reports a missing permission.
     * The click must then both request permissions with code 1 and start CaptureActivity, and that
     * same intent starts the scanner.
     */
    @Test
    public void scanControlOpensCameraAndAScannedCodeIsLoaded() throws Exception {
        BrowserActivity activity = startBrowser();
        // the permission check behind the scan control: one denied permission is enough to ask
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        assertFalse(AppUtils.hasAllPermissions(activity,
                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.INTERNET}));
        activity.findViewById(R.id.btnScan).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1, request.requestCode);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        CaptureActivity scanner = startCapture(started);
        // The preview must already be running after surfaceCreated; otherwise the frame below has
        // no preview callback to reach.
        assertTrue(shadowOf(CameraManager.camera).isPreviewing());
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(TEXT));

        await(() -> TEXT.equals(loaded(activity)));
        // The scanner finishes once the text has been handed over, leaving the browser in front.
        assertTrue(scanner.isFinishing());
    }

    /**
     * The scanner starts from an empty intent here; the browser started first is the one that must
     * load the picked code's text.
     */
    @Test
    public void albumImageWithCodeIsLoaded() throws Exception {
        BrowserActivity activity = startBrowser();
        CaptureActivity scanner = startCapture(new Intent());
        pick(scanner, png(TEXT, scanner.getCacheDir()));

        await(() -> TEXT.equals(loaded(activity)));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        CaptureActivity scanner = startCapture(new Intent());
        // handler is where the next frame goes; it reads null right after a frame is delivered,
        // which shows that delivery is one-shot until re-armed.
        camera.PreviewCallbackHandler frames = CameraManager.instance.previewCallbackHandler;
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));
        assertNull(frames.handler);

        // The failed decode re-arms the frame callback, so the next frame is decoded.
        await(() -> frames.handler != null);
        assertFalse(scanner.isFinishing());
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(TEXT));
        // The second frame carries the code, so decoding succeeds and the scanner finishes.
        await(scanner::isFinishing);
    }

    /**
     * A blank PNG and a file that is not an image must both end in the scan_failed toast and leave
     * the scanner open. Toasts are reset each round so that await cannot pass on the toast left by
     * the previous file.
     */
    @Test
    public void albumImageOrFileWithoutCodeShowsFailure() throws Exception {
        CaptureActivity scanner = startCapture(new Intent());
        File notImage = new File(scanner.getCacheDir(), "note.txt");
        Files.write(notImage.toPath(), "no image".getBytes());
        for (File file : new File[] {png(null, scanner.getCacheDir()), notImage}) {
            ShadowToast.reset();
            pick(scanner, file);
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(scanner.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(scanner.isFinishing());
        }
    }

    /**
     * Each click flips the camera's flash mode, first to torch and then back to off.
     */
    @Test
    public void torchButtonTurnsFlashOnAndOff() throws Exception {
        CaptureActivity scanner = startCapture(new Intent());
        scanner.findViewById(R.id.scan_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.scan_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
    }
}
