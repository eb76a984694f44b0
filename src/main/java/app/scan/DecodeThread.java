/*
 * Gives QR decoding its own looper thread. run() creates the DecodeHandler on that thread and then
 * releases ready, so callers must await ready before reading handler. The hints restrict ZXing to
 * QR codes and send candidate points to the viewfinder callback.
 */
package app.scan;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import app.text.ViewfinderResultPointCallback;
import app.browser.core.capture.activity.CaptureActivity;

/**
 * The thread that decodes preview frames. Its looper runs the DecodeHandler; ready is released
 * once that handler exists.
 */
public final class DecodeThread extends Thread {

    public final CaptureActivity activity;

    public final Hashtable<DecodeHintType, Object> hints;

    public final CountDownLatch ready = new CountDownLatch(1);

    public DecodeHandler handler;

    public DecodeThread(CaptureActivity activity, ViewfinderResultPointCallback resultPointCallback) {
        this.activity = activity;
        this.hints = new Hashtable<>();
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    @Override
    public final void run() {
        // Must come before the handler is built, because a Handler binds to the current thread's
        // looper.
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity, this.hints);
        this.ready.countDown();
        // Blocks here, processing posted messages, until the looper quits.
        Looper.loop();
    }
}
