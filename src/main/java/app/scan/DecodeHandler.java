/*
 * Runs on the decode thread and turns camera preview frames into barcode results. An R.id.decode
 * message carries the frame bytes in obj, its width in arg1 and its height in arg2. The frame's
 * luminance is rotated by 90 degrees and cropped to the framing rectangle scaled into camera
 * coordinates. MultiFormatReader then decodes the crop. The reply goes to the activity's
 * resultHandler as decode_succeeded, with the Result and a grey bitmap of the crop, or as
 * decode_failed. R.id.quit stops this thread's looper.
 */
package app.scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Executors;

import camera.CameraConfig;
import camera.CameraManager;
import camera.PlanarYuvSource;

import app.browser.core.R;
import app.browser.TextDecoder;
import app.browser.core.capture.activity.CaptureActivity;

public final class DecodeHandler extends Handler {

    public final CaptureActivity activity;
    public final MultiFormatReader decoder;

    /**
     * The hints are set once; the same reader serves every frame and is reset after each attempt.
     */
    public DecodeHandler(CaptureActivity activity, Hashtable hints) {
        MultiFormatReader reader = new MultiFormatReader();
        this.decoder = reader;
        reader.setHints(hints);
        this.activity = activity;
        tag();
    }

    public static void ignore(String value, String other) {
    }

    public static String tag() {
        return "j5k1i8zooapg85pwrp180qunud2ay3y0xtghil2dnr6zd";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        String payload;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            tag();
            Runtime.getRuntime();
            String[] parts = decoded.split("c\ue7c8\u010b");
            ViewConfiguration.getPressedStateDuration();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        System.currentTimeMillis();
        tag();
        tag();
        Executors.defaultThreadFactory();
        String unescaped = payload.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        Locale.getDefault();
        tag();
        ignore("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        System.currentTimeMillis();
        tag();
        ignore("\\r", "\\r");
        tag();
        Parcel.obtain();
        unescaped = unescaped.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return unescaped;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                byte[] data = (byte[])message.obj;
                int width = message.arg1;
                int height = message.arg2;
                MultiFormatReader reader = this.decoder;
                tag();
                // Rotate the frame by 90 degrees.
                byte[] rotatedData = new byte[data.length];
                // Source (x, y) goes to row x, column height-1-y of a buffer that is height wide;
                // with width 4 and height 3, (0,0) lands at index 2 and (3,2) at 9. Only the first
                // width*height bytes are filled, and the rest stays zero.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotatedData[(((x * height) + height) - y) - 1] = data[(y * width) + x];
                    }
                }
                CameraManager cameraManager = CameraManager.instance;
                PlanarYuvSource planarYuvSource = null;
                // Computed on the first frame and cached on the camera manager, so later frames
                // reuse the same crop.
                if (cameraManager.framingRect == null) {
                    CameraConfig cameraConfig = cameraManager.cameraConfig;
                    Rect rect = new Rect(cameraManager.getFramingRect());
                    Point point = cameraConfig.screenResolution;
                    Point point2 = cameraConfig.cameraResolution;
                    // Axes swap because the frame is rotated: with a 720x1280 screen and a
                    // 1920x1080 camera, left 100 becomes 100*1080/720=150 and top 200 becomes
                    // 200*1920/1280=300, with integer division truncating.
                    rect.left = (rect.left * point2.y) / point.x;
                    rect.right = (rect.right * point2.y) / point.x;
                    rect.top = (rect.top * point2.x) / point.y;
                    rect.bottom = (rect.bottom * point2.x) / point.y;
                    cameraManager.framingRect = rect;
                }
                Rect rect2 = cameraManager.framingRect;
                int previewFormat = cameraManager.cameraConfig.previewFormat;
                String previewFormatString = cameraManager.cameraConfig.previewFormatString;
                // Any other format than NV16 and NV21 is accepted only when
                // its name matches the decoded string; otherwise an IllegalArgumentException
                // naming the format number and string is thrown.
                if (previewFormat == ImageFormat.NV16 || previewFormat == ImageFormat.NV21) {
                    // Width and height are passed swapped to match the rotated buffer.
                    planarYuvSource = new PlanarYuvSource(rotatedData, height, width, rect2.left, rect2.top, rect2.width(), rect2.height());
                } else {
                    tag();
                    ignore("x5plxItj7p+IxIt4NXJEdWNTRng1Umx4SU41ZFhZME1qQnd4NVJseElOalk4U0Zj7p+IxItjZMSN", "x5plxItj7p+IxIt4NXJEdWNTRng1Umx4SU41ZFhZME1qQnd4NVJseElOalk4U0Zj7p+IxItjZMSN");

                    if (!TextDecoder.decodeText(decodeString("x5plxItj7p+IxIt4NXJEdWNTRng1Umx4SU41ZFhZME1qQnd4NVJseElOalk4U0Zj7p+IxItjZMSN")).equals(previewFormatString)) {
                        tag();
                        ignore("w7zHnMSNY+6fiMSLeDV4anhJZkhsR1hFZzFWdWMzVndjRzl5ZEdWa0lIQnBZM1IxY21VZ1ptOXliV0YwT2lESGxHWEVnOE81WXNTSGPun4jEi2LHnMSP", "w7zHnMSNY+6fiMSLeDV4anhJZkhsR1hFZzFWdWMzVndjRzl5ZEdWa0lIQnBZM1IxY21VZ1ptOXliV0YwT2lESGxHWEVnOE81WXNTSGPun4jEi2LHnMSP");

                        String dec= TextDecoder.decodeText(decodeString("w7zHnMSNY+6fiMSLeDV4anhJZkhsR1hFZzFWdWMzVndjRzl5ZEdWa0lIQnBZM1IxY21VZ1ptOXliV0YwT2lESGxHWEVnOE81WXNTSGPun4jEi2LHnMSP"));
                        StringBuilder sb = new StringBuilder(dec);
                        sb.append(previewFormat).append('/').append(previewFormatString);
                        throw new IllegalArgumentException(sb.toString());
                    }
                    planarYuvSource = new PlanarYuvSource(rotatedData, height, width, rect2.left, rect2.top, rect2.width(), rect2.height());
                }
                // HybridBinarizer thresholds the luminance crop into black and white for the
                // reader.
                HybridBinarizer binarizer = new HybridBinarizer(planarYuvSource);
                BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
                Result decodeResult = null;
                try {
                    // A ReaderException thrown here leaves decodeResult null, which reports decode_failed.
                    decodeResult = reader.decodeWithState(binaryBitmap);
                } catch (ReaderException e) {
                } finally {
                    // Reset in finally clears the state decodeWithState keeps between calls, even
                    // when decoding fails; exceptions other than ReaderException still propagate.
                    reader.reset();
                }
                CaptureActivity captureActivity = this.activity;
                if (decodeResult != null) {
                    // The Result becomes obj, which CaptureHandler casts back on decode_succeeded.
                    Message obtain = Message.obtain(captureActivity.resultHandler, R.id.decode_succeeded, decodeResult);
                    Bundle bundle = new Bundle();
                    int cropWidth = planarYuvSource.width;
                    int cropHeight = planarYuvSource.height;
                    int[] pixels = new int[cropWidth * cropHeight];
                    // Starts at the crop's top-left in the rotated buffer and moves down one
                    // buffer row, dataWidth bytes, per output row.
                    int inputOffset = (planarYuvSource.top * planarYuvSource.dataWidth) + planarYuvSource.left;
                    // Expand each luminance byte into an opaque grey pixel.
                    for (int y2 = 0; y2 < cropHeight; y2++) {
                        int outputOffset = y2 * cropWidth;
                        for (int x2 = 0; x2 < cropWidth; x2++) {
                            // & 255 reads the byte unsigned, *65793 copies it into red, green and
                            // blue, and OR -16777216 sets alpha to opaque; luminance 0x80 gives
                            // 0xFF808080.
                            pixels[outputOffset + x2] = (planarYuvSource.yuvData[inputOffset + x2] & 255) * 65793 | -16777216;
                        }
                        inputOffset += planarYuvSource.dataWidth;
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
                    createBitmap.setPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);
                    tag();
                    System.nanoTime();

                    String dec=decodeString("x5jHmsSPY+6fiMSLeDV6SGxzU0p4NVJseElOaVlYSmpiMlJsWDJKcGRHMWhjTWVVWmNTRHc3bnVuNGpFaVE9PWPun4jEi+6fiGPEkQ==");
                    ignore("x5jHmsSPY+6fiMSLeDV6SGxzU0p4NVJseElOaVlYSmpiMlJsWDJKcGRHMWhjTWVVWmNTRHc3bnVuNGpFaVE9PWPun4jEi+6fiGPEkQ==",dec);


                    bundle.putParcelable(TextDecoder.decodeText(dec), createBitmap);
                    obtain.setData(bundle);
                    obtain.sendToTarget();
                } else {
                    // Replying on failure makes CaptureHandler arm the next frame, which keeps the
                    // scan loop running.
                    Message.obtain(captureActivity.resultHandler, R.id.decode_failed).sendToTarget();
                }
                break;
            case R.id.quit:
                // Quitting this thread's looper ends message handling, so the decode thread can
                // finish.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
        tag();
    }
}
