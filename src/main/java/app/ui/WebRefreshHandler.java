/*
 * Pull-to-refresh handler for a browser page. The frame may start a pull only while the content
 * view is scrolled to its top. When a refresh begins, mode picks either x5WebView (mode 0) or
 * systemWebView (any other value) of the BrowserActivity that the ActivityHandler holds. That page
 * is reloaded, or, if its URL ends with a fixed decoded suffix, the activity's currentUrl is
 * loaded instead. A DispatchTask with code 8 or 9 is then posted one second later.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.core.ActivityHandler;
import app.worker.DispatchTask;

public final class WebRefreshHandler implements PtrHandler {
    public final ActivityHandler holder;
    public final PtrClassicFrameLayout frame;
    /**
     * 0 selects x5WebView and task code 8; any other value selects systemWebView and code 9.
     */
    public final int mode;

    public WebRefreshHandler(ActivityHandler holder, PtrClassicFrameLayout frame, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.frame = frame;
        tag();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeSegment(String base64) {
        String text;
        try {
            Looper.getMainLooper();
            byte[] bytes = Base64.decode(base64, 0);
            System.nanoTime();
            String decoded = new String(bytes);
            tag();
            VelocityTracker.obtain();
            String[] parts = decoded.split("a\ue7c8\u0107");
            ViewConfiguration.getLongPressTimeout();
            text = parts[1];
        } catch (Exception e) {
            tag();
            return base64;
        }
        tag();
        Collections.emptySet();
        tag();
        TimeUnit.values();
        text = text.replace("\\'", "'");
        Resources.getSystem();
        tag();
        checkPair("\\n", "\\n");
        tag();
        text = text.replace("\\n", "\n");
        tag();
        checkPair("\\r", "\\r");
        tag();
        ViewConfiguration.getPressedStateDuration();
        text = text.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return text;
    }

    public static void checkPair(String first, String second) {
    }

    public static String tag() {
        return "afjmdvj3966mwlltgdaurptgdfzr6r";
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout ptr, View view, View header) {
        // The view counts as at the top when it cannot scroll further up (direction -1).
        return !view.canScrollVertically(-1);
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout refreshView) {
        if (this.mode == 0) {
            // The holder's target is cast, so it must be a BrowserActivity or a ClassCastException
            // is thrown.
            BrowserActivity activity = (BrowserActivity) this.holder.target;
            // With no current view nothing is loaded, but the delayed task below is still posted.
            if (activity.currentView != null) {
                String url = activity.x5WebView.getUrl();
                tag();
                checkPair("x5RixIth7p+IxId4NWpIbE1TRng1Umx4SU52ZW04eUxtaDBiY2VVWmNTRHg1aGl4SWM9Ye6fiMSHYcWrxIs=",
                        "x5RixIth7p+IxId4NWpIbE1TRng1Umx4SU52ZW04eUxtaDBiY2VVWmNTRHg1aGl4SWM9Ye6fiMSHYcWrxIs=");
                // The suffix is produced by decodeSegment and then TextDecoder.decode; when it
                // matches, the page loads currentUrl instead of reloading the same address again.
                if (url.endsWith(TextDecoder.decode(decodeSegment("x5RixIth7p+IxId4NWpIbE1TRng1Umx4SU52ZW04eUxtaDBiY2VVWmNTRHg1aGl4SWM9Ye6fiMSHYcWrxIs=")))) {
                    activity.x5WebView.loadUrl(activity.currentUrl);
                } else {
                    activity.x5WebView.reload();
                }
            }

            // The task receives code 8 and this handler, and runs 1000 ms later through the
            // refresh view's message queue, whether or not a page was loaded above.
            refreshView.postDelayed(new DispatchTask(8, this), 1000L);
            tag();
        } else {
            // Same flow as the branch above, but it uses systemWebView and posts the task with
            // code 9.
            BrowserActivity activity = (BrowserActivity) this.holder.target;
            if (activity.currentView != null) {
                String url = activity.systemWebView.getUrl();
                tag();
                checkPair("x5bHmMSJYe6fiMSHWnNPNXhJUEhsR1hFZzI5NmJ6SXVhSFJ0eDVSbHhJTm03cCtJeElVPWHun4jEh2PHlsSJ",
                        "x5bHmMSJYe6fiMSHWnNPNXhJUEhsR1hFZzI5NmJ6SXVhSFJ0eDVSbHhJTm03cCtJeElVPWHun4jEh2PHlsSJ");
                if (url.endsWith(TextDecoder.decode(decodeSegment("x5bHmMSJYe6fiMSHWnNPNXhJUEhsR1hFZzI5NmJ6SXVhSFJ0eDVSbHhJTm03cCtJeElVPWHun4jEh2PHlsSJ")))) {
                    activity.systemWebView.loadUrl(activity.currentUrl);
                } else {
                    activity.systemWebView.reload();
                }
            }

            refreshView.postDelayed(new DispatchTask(9, this), 1000L);
            tag();
        }
    }
}
