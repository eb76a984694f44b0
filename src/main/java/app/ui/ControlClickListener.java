/*
 * Handles clicks on the browser's controls, one listener instance per control, with the action
 * number fixed at construction choosing what onClick does. The actions show or hide the no-network
 * frame, pause every FileDownloader task, lock the screen orientation, and navigate or reload
 * whichever web view is current. Other actions exit, start CaptureActivity after a permission and
 * camera check, store a flag and load the home page, or load a page into the activity's WebView.
 * Keys, the permission name and page addresses pass through decodeBase64Text and then
 * TextDecoder.decodeText before use. All state the actions touch lives in the BrowserActivity; the
 * listener keeps only that reference and the action number.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.core.R;
import app.browser.TextDecoder;
import app.browser.core.capture.activity.CaptureActivity;
import app.web.browser.widget.BrowserWebView;
import app.listdialog.AppUtils;
import app.listdialog.StringCache;
import androidx.core.app.ActivityCompat;
import com.liulishuo.filedownloader.FileDownloader;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Every action reads or changes views, web views or methods of this activity.
     */
    public final BrowserActivity activity;
    /**
     * Values 0 to 13 each have a case in onClick, and any other value takes the default branch.
     */
    public final int action;

    public ControlClickListener(BrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        marker();
    }

    public static String marker() {
        return "rdhnia49nwo";
    }

    public static void ignore(String left, String right) {
    }

    // The input is Base64; the payload follows a separator and has its escaped quotes and line breaks restored.
    public static String decodeBase64Text(String input) {
        String payload;
        try {
            TimeUnit.values();
            // Invalid Base64 throws IllegalArgumentException, so the catch below returns the input
            // unchanged.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            ViewConfiguration.getPressedStateDuration();
            // Only the text after the first separator is used, and anything after a second
            // separator is dropped; without a separator parts has one element, parts[1] throws,
            // and the input comes back unchanged.
            String[] parts = decoded.split("\u00fac\u0105");
            Parcel.obtain();
            payload = parts[1];
        } catch (Exception ignored) {
            marker();
            return input;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        Executors.defaultThreadFactory();
        marker();
        Locale.getDefault();
        // The unescaping steps run in a fixed order: escaped quotes, then escaped newlines, then
        // any literal \r is removed. For example, a\'b\nc\r becomes a'b, a real line break, and
        // then c.
        String unescapedQuotes = payload.replace("\\'", "'");
        marker();
        Collections.emptySet();
        marker();
        ignore("\n", "\n");
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        ignore("\\r", "\\r");
        marker();
        ignore("", "");
        String result = unescapedNewlines.replace("\\r", "");
        Calendar.getInstance();
        marker();
        return result;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Action 0 only hides the no-network overlay.
                activity.noNetworkFrame.setVisibility(View.GONE);
                marker();
                return;
            }
            case 1: {
                // Actions 1 and 2 both enable the left button, disable the middle one and pause
                // every download; only action 1 also hides the bottom bar.
                activity.bottomLeftButton.setEnabled(true);
                activity.bottomMiddleButton.setEnabled(false);
                FileDownloader.getImpl().pauseAll();
                activity.bottomBar.setVisibility(View.GONE);
                marker();
                return;
            }
            case 2: {
                activity.bottomLeftButton.setEnabled(true);
                activity.bottomMiddleButton.setEnabled(false);
                FileDownloader.getImpl().pauseAll();
                marker();
                return;
            }
            case 3: {
                // Action 3 forces landscape, and action 6 below forces portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                return;
            }
            case 4: {
                // A BrowserWebView as the current view selects x5WebView; anything else selects
                // systemWebView. Navigation happens only when currentView is set and the chosen
                // view has history in that direction.
                if (activity.currentView instanceof BrowserWebView) {
                    if (activity.currentView != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else {
                    if (activity.currentView != null && activity.systemWebView.canGoBack()) {
                        activity.systemWebView.goBack();
                    }
                }
                marker();
                return;
            }
            case 5: {
                if (activity.currentView instanceof BrowserWebView) {
                    if (activity.currentView != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else {
                    if (activity.currentView != null && activity.systemWebView.canGoForward()) {
                        activity.systemWebView.goForward();
                    }
                }
                marker();
                return;
            }
            case 6: {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                marker();
                return;
            }
            case 7: {
                // Unlike back and forward, reload has no null check, so a null currentView reloads
                // systemWebView.
                if (activity.currentView instanceof BrowserWebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                marker();
                return;
            }
            case 8: {
                // Action 8 reloads by loading currentUrl again through the activity, and only when
                // a view is showing.
                if (activity.currentView != null) {
                    activity.loadUrl(activity.currentUrl);
                }
                marker();
                return;
            }
            case 9: {
                activity.handleBackExit();
                marker();
                return;
            }
            case 10: {
                marker();
                // The array holds a single permission, built from an encoded string.
                String[] permissionList = {
                        TextDecoder.decodeText(decodeBase64Text("YWLEj8O6Y8SFWmNlY3hJUEhsR1hFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1RFFVMUZVa0hIbEdYRWcyTEhtc1NEw7pjxIXHlseYxJE="))
                };
                // Runtime permissions exist only from API 23. The request is asynchronous, so the
                // camera probe below runs only while the permission is held; otherwise
                // CaptureActivity opens the camera when it resumes after the user's answer.
                boolean asked = false;
                if (Build.VERSION.SDK_INT >= 23 && !AppUtils.hasAllPermissions(activity, permissionList)) {
                    if (activity != null && !AppUtils.hasAllPermissions(activity, permissionList)) {
                        // Request code 1 identifies this request when the activity receives the
                        // permission result.
                        ActivityCompat.requestPermissions(activity, permissionList, 1);
                        asked = true;
                    }
                }
                boolean cameraReady = true;
                Camera camera = null;
                try {
                    // This probes whether the camera can be opened. Camera.open returns null when
                    // no back-facing camera exists; cameraReady then stays true and CaptureActivity
                    // still starts.
                    camera = asked ? null : Camera.open();
                } catch (Exception ex) {
                    // Any failure to open the camera, such as when another app holds it, shows the
                    // camera_unavailable toast instead of starting CaptureActivity.
                    cameraReady = false;
                }
                if (cameraReady && camera != null) {
                    // The probe's camera is released at once so CaptureActivity can open it again.
                    camera.release();
                }
                if (cameraReady) {
                    activity.startActivity(new Intent(activity, CaptureActivity.class));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
                }
                marker();
                return;
            }
            case 11: {
                // Action 11 only shows a tip string.
                AppUtils.showToast(activity, activity.getString(R.string.activity_dialog_tip_8));
                marker();
                return;
            }
            case 12: {
                // Action 12 hides the web container and writes the same key and value to both the
                // in-memory StringCache table and a SharedPreferences file. After that it loads
                // the home page and asks for the startup permissions.
                activity.webContainer.setVisibility(View.GONE);
                Hashtable cache = StringCache.entries;
                marker();
                ignore("w7xixInDumPEhVpHYkVrOGVVWmNTRGFHRnpRV2R5WldWa1RHRjN4NVJseElOalk4U1TDumPEhceWZsSL",
                        "w7xixInDumPEhVpHYkVrOGVVWmNTRGFHRnpRV2R5WldWa1RHRjN4NVJseElOalk4U1TDumPEhceWZsSL");
                String key = TextDecoder.decodeText(decodeBase64Text("w7xixInDumPEhVpHYkVrOGVVWmNTRGFHRnpRV2R5WldWa1RHRjN4NVJseElOalk4U1TDumPEhceWZsSL"));
                marker();
                Collections.emptySet();
                String value = decodeBase64Text("ZcO8xIvDumPEhXRydWXDumPEhWPHnMSN");
                // Hashtable throws NullPointerException for a null key or value, so both decoded
                // strings must be non-null.
                cache.put(key, value);
                marker();
                TimeUnit.values();
                // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
                SharedPreferences.Editor editor = activity.getSharedPreferences(TextDecoder.decodeText(
                                decodeBase64Text("YseUxI3DumPEhXc3eGl4SlhIbEdYRWcyTnZibVpwWjhlVVpjU0RZV0hFZ1E9PcO6Y8SFw7zDucSP")),
                        0).edit();
                editor.putString(key, value);
                // commit writes synchronously, so the value is stored before loadHomeUrl runs.
                editor.commit();
                activity.loadHomeUrl();
                activity.requestStartupPermissions();
                marker();
                return;
            }
            case 13: {
                // Actions 13 and default both show the no-network frame and load a page into
                // activity.webView, a separate field from x5WebView and systemWebView. They differ
                // only in the encoded address.
                activity.noNetworkFrame.setVisibility(View.VISIBLE);
                WebView webView = activity.webView;
                marker();
                Collections.emptyList();
                webView.loadUrl(TextDecoder.decodeText(decodeBase64Text("x5bDvMSHw7pjxIV4NXBseEpISGxHWEVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5eVpYQnNZV05sWm14aFoxOXNZWGR6TG1oMGJjZVVaY1NEeDVURHVjU1LDumPEhWLFq8SJ")));
                marker();
                return;
            }
            default:
                activity.noNetworkFrame.setVisibility(View.VISIBLE);
                WebView webView = activity.webView;
                marker();
                ignore("YWHEhcO6Y8SFeGF2SGxNU1B4NVJseElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmY0hKcGRtRjBaUzVvZEczSGxHWEVnMlZseEk4PcO6Y8SFx5rHnMSH",
                        "YWHEhcO6Y8SFeGF2SGxNU1B4NVJseElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmY0hKcGRtRjBaUzVvZEczSGxHWEVnMlZseEk4PcO6Y8SFx5rHnMSH");
                webView.loadUrl(TextDecoder.decodeText(decodeBase64Text("YWHEhcO6Y8SFeGF2SGxNU1B4NVJseElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmY0hKcGRtRjBaUzVvZEczSGxHWEVnMlZseEk4PcO6Y8SFx5rHnMSH")));
                marker();
        }
    }
}
