/*
 * Click handler that hides the activity's web container and then loads the home URL. That step
 * runs only when AppConfig.enabled is false or the listener was built with force set. A forced
 * listener therefore always dismisses, and an unforced one does nothing while the flag is on. The
 * mode value picks a switch branch, but both branches do the same thing.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.config.AppConfig;

public final class ViewDismissListener implements View.OnClickListener {
    /**
     * mode picks the switch case in onClick; any value other than 0 goes to the default branch.
     */
    public final int mode;
    public final BrowserActivity owner;
    public final boolean force;

    public ViewDismissListener(BrowserActivity activity, boolean bool, int type) {
        this.mode = type;
        this.owner = activity;
        this.force = bool;
        tag();
    }

    public static String tag() {
        return "q8h70594h9xdsfi1dpk0ic";
    }

    /**
     * Base64-decodes the input and keeps the text after a fixed separator. It replaces escaped
     * quotes and newlines and strips escaped carriage returns. On any failure, such as bad Base64
     * or a missing separator, it returns the original input.
     */
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decodedString = new String(decodedBytes);
            tag();
            SystemClock.uptimeMillis();
            segment = decodedString.split("dc\u010d")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Parcel.obtain();
        tag();
        checkPair("\\'", "\\'");
        tag();
        System.nanoTime();
        segment = segment.replace("\\'", "'");
        Executors.defaultThreadFactory();
        tag();
        Looper.getMainLooper();
        tag();
        checkPair("\n", "\n");
        segment = segment.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        tag();
        checkPair("\\r", "\\r");
        tag();
        checkPair("", "");
        segment = segment.replace("\\r", "");
        SystemClock.uptimeMillis();
        tag();
        return segment;
    }

    public static void checkPair(String first, String second) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Example: with enabled true and force false nothing changes; with force true the
                // container is hidden whatever the flag says.
                if (!AppConfig.enabled || force) {
                    BrowserActivity activity = this.owner;
                    activity.webContainer.setVisibility(View.GONE);
                    activity.loadHomeUrl();
                }
                tag();
                break;
            default:
                if (!AppConfig.enabled || force) {
                    BrowserActivity activity = this.owner;
                    activity.webContainer.setVisibility(View.GONE);
                    activity.loadHomeUrl();
                }
                tag();
                break;
        }
    }}
