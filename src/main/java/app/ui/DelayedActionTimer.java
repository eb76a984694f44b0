/*
 * A countdown timer that runs one of three delayed jobs chosen by mode. Mode 0 shows the remaining
 * seconds in the activity's title and loads the home page when time runs out. Mode 1 reapplies the
 * orientation from AppBootstrap.portrait on every tick and does nothing at the end. Mode 2, set
 * only by the PopupWindow constructor, dismisses the popup at the end. target is cast by mode, so
 * the mode must match target's type, and nothing happens until the inherited start() is called.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;

public final class DelayedActionTimer extends CountDownTimer {
    public final int mode;
    public final Object target;

    public DelayedActionTimer(BrowserActivity activity, int mode) {
        // Mode 1 lasts 1500 ms with a tick every 500 ms, and any other mode lasts 3000 ms with a
        // tick every 1000 ms. Only modes 0 and 1 are valid here, because in mode 2 onFinish would
        // cast the activity to PopupWindow.
        super(mode == 1 ? 1500 : 3000, mode == 1 ? 500 : 1000);
        this.mode = mode;
        this.target = activity;
        marker();
    }

    public DelayedActionTimer(PopupWindow popupWindow) {
        // The popup stays up for 3000 ms, and its ticks every 1500 ms do nothing.
        super(3000, 1500);
        this.mode = 2;
        this.target = popupWindow;
        marker();
    }

    public static String marker() {
        return "k3odsd4l600vy6j6mre8lfv3rfczzgp4";
    }

    public static void ignoreArgs(String first, String second) {
    }

    // The input is Base64; the payload follows a separator and has its escaped quotes and line breaks restored.
    public static String decodeBase64Text(String input) {
        String payload;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            marker();
            ignoreArgs("\u016b\u01da\u0111", "\u016b\u01da\u0111");
            // Without a separator, index 1 is out of bounds and the catch returns the input
            // unchanged.
            payload = decoded.split("\u016b\u01da\u0111")[1];
        } catch (Exception ignored) {
            marker();
            return input;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        ignoreArgs("\\'", "\\'");
        marker();
        System.currentTimeMillis();
        String unescapedQuotes = payload.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        ignoreArgs("\\n", "\\n");
        marker();
        SystemClock.uptimeMillis();
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        ignoreArgs("\\r", "\\r");
        marker();
        ignoreArgs("", "");
        String result = unescapedNewlines.replace("\\r", "");
        Executors.defaultThreadFactory();
        marker();
        return result;
    }

    private void marker2() {
        marker();
    }

    private void marker3(long millisUntilFinished) {
        marker();
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                // Mode 0 ends by loading the home page after the countdown shown in the title.
                activity.loadHomeUrl();
                marker();
                return;
            }
            case 1:
                marker();
                return;
            default:
                ((PopupWindow)this.target).dismiss();
                marker();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                TextView titleView = activity.titleView;
                // Integer division truncates, so 2999 ms left displays 2.
                long seconds = millisUntilFinished / 1000L;
                marker();
                ignoreArgs("", "");
                titleView.setText("" + seconds);
                marker();
                return;
            }
            case 1:
                BrowserActivity activity = (BrowserActivity) target;
                // This runs on every tick, so a change to AppBootstrap.portrait is applied within
                // 500 ms.
                activity.setRequestedOrientation(AppBootstrap.portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                return;
            default:
                // In mode 2 ticks do nothing, and the popup reacts only at finish.
                marker();
        }
    }
}
