/*
 * Handles the capture screen's buttons, where action selects one of three results: close the
 * activity, toggle the torch, or open a chooser for an album image whose result returns to the
 * activity. The chooser's action, MIME type and title come from encoded strings that pass first
 * through decodeString and then through TextDecoder.decodeText.
 */
package app.share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.TextDecoder;
import app.browser.core.capture.activity.CaptureActivity;

/**
 * One listener class serves several buttons of the capture screen, chosen by the action given at
 * construction.
 */
public final class CaptureButtonListener implements View.OnClickListener {

    public static void ignore(String value, String other) {

    }

    public static String tag() {
        return "d9ad0d8ej9qzydfy9jyddl39t86qltqkl1gnk";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String encoded) {
        String payload;
        try {
            TimeUnit.values();
            // Invalid Base64 throws IllegalArgumentException, and the catch turns that into
            // returning the input as given.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Uses the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            tag();
            SystemClock.uptimeMillis();
            // Only the text between the first and second marker is kept. A missing or trailing
            // marker makes parts[1] throw, and the input is returned unchanged.
            String[] parts = decoded.split("bf\u0115");
            Parcel.obtain();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            // Any failure in the try block, whether in decoding or in splitting, returns the
            // original encoded text.
            return encoded;
        }
        tag();
        Parcel.obtain();
        tag();
        ignore("'", "'");
        // Example: the escaped text a\'b\nc\r becomes a'b, a newline, then c. The \r escape is
        // removed, not converted.
        String unescaped = payload.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        tag();
        tag();
        Resources.getSystem();
        // This is a literal replace, not a regex, so every two-character backslash-n sequence
        // becomes one newline.
        unescaped = unescaped.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        tag();
        Collections.emptySet();
        tag();
        ignore("", "");
        unescaped = unescaped.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return unescaped;
    }

    public final CaptureActivity activity;

    public final int action;

    /**
     * One instance per button, so the same screen can hold several listeners that differ only in
     * action.
     */
    public CaptureButtonListener(CaptureActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        tag();
    }

    @Override
    public final void onClick(View view) {
        // 0 closes the activity, 1 toggles the torch, and any other value opens the chooser to pick an album image.
        switch (this.action) {
            case 0:
                // Closes the capture screen without setting a result here.
                this.activity.finish();
                tag();
                break;
            case 1:
                // The flag is flipped first because updateTorch reads it to apply the new state.
                this.activity.torchOn = !this.activity.torchOn;
                this.activity.updateTorch();
                tag();
                break;
            default:


                // The decoded value feeds the Intent action below; a failed decode passes the
                // encoded text on unchanged.
                String dec=decodeString("x5jHmMSBYmbElVlXWEVqOGVVWmNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVeDVSbHhJUEhtR1BFanc9PWJmxJXHmGHEgw==");
                tag();
                ignore("x5jHmMSBYmbElVlXWEVqOGVVWmNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVeDVSbHhJUEhtR1BFanc9PWJmxJXHmGHEgw==",dec);

                // Action, type and chooser title each go through two steps: decodeString, then
                // TextDecoder.decodeText.
                Intent intent = new Intent(TextDecoder.decodeText(dec));
                tag();
                Runtime.getRuntime();
                // The same dec variable is reused, and each decode overwrites the previous value
                // after it has been consumed.
                dec=decodeString("w7nun4jEg2JmxJV4NVJteEpISGxHWEVnMmx0WVdkbEx5ckhsR1hFZzhlYzdwK0l4SkU9YmbElWXHmsSF");
                tag();
                ignore("w7nun4jEg2JmxJV4NVJteEpISGxHWEVnMmx0WVdkbEx5ckhsR1hFZzhlYzdwK0l4SkU9YmbElWXHmsSF",dec);

                // setType also clears any data URI on the intent, and none is set here.
                intent.setType(TextDecoder.decodeText(dec));
                dec=decodeString("w7xmxIViZsSVWmNPOHhKUEhsR1hFZyttQWllYUxxZVM2ak9lN3RPZWdnZVdidnVlSmg4ZVVaY1NEN3ArSXc3ckVrdz09YmbElWPDucSH");
                tag();
                ignore("",dec);

                // createChooser wraps the intent so the user always picks the target app, with the
                // decoded text as the chooser title.
                Intent chooser = Intent.createChooser(intent, TextDecoder.decodeText(dec));
                // The chooser's result comes back to the activity's onActivityResult with request
                // code 100.
                activity.startActivityForResult(chooser, 100);
                tag();
                break;
        }

    }
}
