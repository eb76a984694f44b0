/*
 * Drives a barcode scan from the capture activity's thread as a small state machine. The
 * constructor starts a DecodeThread, starts the camera preview and calls requestDecode. That arms
 * the preview callback so frames reach the decode thread as R.id.decode, and it starts autofocus.
 * The decode thread answers with decode_succeeded or decode_failed. On failure the preview
 * callback is armed again. Autofocus callbacks return here as R.id.autofocus and re-arm autofocus
 * while decoding. On success the decoded text is posted through the default EventBus and the
 * activity finishes.
 */
package app.scan;

import com.google.zxing.Result;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import camera.AutoFocusCallback;
import camera.CameraManager;
import camera.PreviewCallbackHandler;

import app.listdialog.MessageEvent;
import app.text.ViewfinderResultPointCallback;

import org.greenrobot.eventbus.EventBus;

import app.browser.core.R;
import app.browser.TextDecoder;
import app.browser.core.capture.activity.CaptureActivity;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureHandler extends Handler {

    /**
     * Owns the background thread; its handler is only read after waiting on the thread's ready
     * signal.
     */
    public final DecodeThread decodeThread;

    public final CaptureActivity activity;

    /**
     * 2 means not decoding (at start and after a success), 1 means a decode is in progress;
     * requestDecode acts only from 2 and autofocus re-arms only in 1.
     */
    public int state;

    public CaptureHandler(CaptureActivity activity) {
        this.activity = activity;
        // The result-point callback lets the decoder report candidate points to the activity's
        // viewfinder.
        decodeThread = new DecodeThread(activity, new ViewfinderResultPointCallback(activity.viewfinderView));
        decodeThread.start();
        // Set to 2 before requestDecode so that its guard passes and the first frame is requested.
        state = 2;

        // Start ourselves capturing previews and decoding.
        CameraManager cameraManager = CameraManager.instance;
        // Preview is started only when a camera is open and not already previewing, so repeated
        // construction does not restart it.
        if (CameraManager.camera != null) {
            if (!cameraManager.previewing) {
                CameraManager.camera.startPreview();
                cameraManager.previewing = true;
            }
        } else {
            cameraManager.getClass();
        }
        this.requestDecode();
        tag();
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        // Same scheme as the listener's helper but with its own marker: invalid Base64 or a
        // missing marker returns the input as is.
        String payload;
        try {
            Looper.getMainLooper();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            tag();
            Collections.emptySet();
            String[] parts = decoded.split("c\u01d4\u010f");
            Calendar.getInstance();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        System.currentTimeMillis();
        tag();
        Resources.getSystem();
        tag();
        ignore("'", "'");
        String unescaped = payload.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        tag();
        ViewConfiguration.getPressedStateDuration();
        unescaped = unescaped.replace("\\n", "\n");
        Collections.emptyList();
        tag();
        TimeUnit.values();
        tag();
        TimeUnit.values();
        unescaped = unescaped.replace("\\r", "");
        tag();
        return unescaped;
    }

    public static void ignore(String value, String other) {

    }

    public static String tag() {
        return "od0f8y2k4fd4a8c9dntcpci8mc07ekfjl";
    }

    /**
     * A second call while state is 1 does nothing, so frames and autofocus are armed once per
     * decode cycle.
     */
    public final void requestDecode() {
        if (this.state == 2) {
            this.state = 1;
            CameraManager cameraManager = CameraManager.instance;
            DecodeThread decodeThread = this.decodeThread;
            decodeThread.getClass();
            try {
                // An interrupt is swallowed and the method goes on to read the handler.
                decodeThread.ready.await();
            } catch (InterruptedException ignore) {
            }
            DecodeHandler decodeHandler = decodeThread.handler;

            // Hand the next preview frame to the decode thread.
            if (CameraManager.camera != null) {
                if (cameraManager.previewing) {
                    PreviewCallbackHandler previewCallbackHandler = cameraManager.previewCallbackHandler;
                    previewCallbackHandler.handler = decodeHandler;
                    previewCallbackHandler.messageId = R.id.decode;
                    // In one-shot mode the callback fires for a single frame, which is why
                    // decode_failed must re-arm it; otherwise every frame goes to the decode
                    // thread.
                    if (cameraManager.oneShot) {
                        CameraManager.camera.setOneShotPreviewCallback(previewCallbackHandler);
                    } else {
                        CameraManager.camera.setPreviewCallback(previewCallbackHandler);
                    }
                }
            } else {
                cameraManager.getClass();
            }

            // Request autofocus; the callback reports back to this handler.
            if (CameraManager.camera != null) {
                if (cameraManager.previewing) {
                    AutoFocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
                    autoFocusCallback.handler = this;
                    autoFocusCallback.messageId = R.id.autofocus;
                    // The callback posts R.id.autofocus back to this handler, which keeps the
                    // focus loop going.
                    CameraManager.camera.autoFocus(autoFocusCallback);
                }
            } else {
                cameraManager.getClass();
            }

            // Redraw the viewfinder.
            View view = this.activity.viewfinderView;
            view.getClass();
            // Forces the viewfinder to redraw for the new scan cycle.
            view.invalidate();
        }
        tag();
    }

    @Override
    public final void handleMessage(Message message) {
        CaptureActivity activity = this.activity;
        switch (message.what) {
            // Only the preview callback is re-armed here; autofocus keeps running through its own
            // R.id.autofocus messages.
            case R.id.decode_failed:
                // We're decoding as fast as possible, so when one decode fails, start
                // another.
                this.state = 1;
                CameraManager cameraManager = CameraManager.instance;
                DecodeThread decodeThread = this.decodeThread;
                decodeThread.getClass();
                try {
                    decodeThread.ready.await();
                } catch (InterruptedException ignore) {
                }
                DecodeHandler decodeHandler = decodeThread.handler;

                if (CameraManager.camera != null) {
                    if (cameraManager.previewing) {
                        PreviewCallbackHandler previewCallbackHandler = cameraManager.previewCallbackHandler;
                        previewCallbackHandler.handler = decodeHandler;
                        previewCallbackHandler.messageId = R.id.decode;
                        if (cameraManager.oneShot) {
                            CameraManager.camera.setOneShotPreviewCallback(previewCallbackHandler);
                        } else {
                            CameraManager.camera.setPreviewCallback(previewCallbackHandler);
                        }
                    }
                } else {
                    cameraManager.getClass();
                }
                break;
            case R.id.restart_preview:
                this.requestDecode();
                break;
            case R.id.return_scan_result:
                // message.obj must be the result Intent.
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            case R.id.decode_succeeded:
                // Returning to 2 ends the autofocus loop, because the autofocus case re-arms only
                // in state 1.
                this.state = 2;
                Bundle data = message.getData();
                if (data != null) {
                    tag();
                    final String d1="w7xhxJNjx5TEj3g1VER1Y1NKeDVSbHhJTmlZWEpqYjJSbFgySnBkRzFoY01lVVpjU0RaV0hFaXc9PWPHlMSPx5jHmsST";
                    ignore(d1,d1);
                    Bitmap bitmap = (Bitmap)data.getParcelable(TextDecoder.decodeText(decodeString(d1)));
                }
                // obj is the Result that DecodeHandler attaches to decode_succeeded.
                Result rawResult = (Result) message.obj;
                if (activity.vibrateOnResult) {
                    tag();
                    final String d = "YmLElWPHlMSPN3ArSVlzU0x4NVJseElOMmFXSnlZWFJ2Y3NlVVpjU0RaY082eEkwPWPHlMSPxatmxIE=";
                    ignore(d, d);
                    Vibrator vibrator = (Vibrator) activity.getSystemService(TextDecoder.decodeText(decodeString(d)));
                    // Vibrates for 200 ms, only when the activity asks for feedback.
                    vibrator.vibrate(200L);
                }
                String text = rawResult.getText();
                // A null or empty text shows a short toast and posts no event; both paths then
                // finish the activity.
                if (TextUtils.isEmpty(text)) {
                    tag();
                    final String d2 = "x5THlsSDY8eUxI93N3JGcThTTng1Umx4SVBtaWF2bm9JSGxwTEhvdEtYSGxHWEVnOGVZeDV6RWp3PT1jx5TEj2ZixIM=";
                    ignore(d2, d2);
                    Toast.makeText(activity, TextDecoder.decodeText(decodeString(d2)), Toast.LENGTH_SHORT).show();
                } else {
                    MessageEvent event = new MessageEvent(33221);
                    event.text = text;
                    // The text reaches the decoding listener only through subscribers of the
                    // default EventBus.
                    EventBus.getDefault().post(event);
                }
                activity.finish();
                break;
            case R.id.autofocus:
                // Autofocus messages that arrive after a success or before decoding starts are
                // dropped, so focusing stops.
                if (this.state == 1) {
                    CameraManager cameraManager1 = CameraManager.instance;
                    if (CameraManager.camera != null) {
                        if (cameraManager1.previewing) {
                            AutoFocusCallback autoFocusCallback = cameraManager1.autoFocusCallback;
                            autoFocusCallback.handler = this;
                            autoFocusCallback.messageId = R.id.autofocus;
                            CameraManager.camera.autoFocus(autoFocusCallback);
                        }
                    } else {
                        cameraManager1.getClass();
                    }
                }
                break;
            case R.id.open_url:
                final String d3 = "YceYxJFjx5TEj3g1ckhtc1NIeDVSbHhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVVaY1NEeDVqSG1NU0pjx5TEj8ecYsSR";
                // obj must be the URL string; Uri.parse builds the intent data from it.
                final String url = (String) message.obj;
                tag();
                ignore(d3, d3);
                final String dec=decodeString(d3);
                Intent intent = new Intent(TextDecoder.decodeText(dec), Uri.parse(url));
                // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document task instead of
                // on top of the scanner.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
        tag();
    }
}
