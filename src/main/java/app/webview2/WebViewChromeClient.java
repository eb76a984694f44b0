/*
 * Handles the WebView's browser-side events for a WebViewController host, reading and writing the
 * host's shared fields: webView, progressBar, progress, customLoadingView, customView and
 * customViewCallback. JavaScript alerts and confirms become MessageDialogBuilder dialogs whose
 * buttons settle the JsResult through JsDialogListener. Progress updates hide the spinner and
 * reveal the WebView at set thresholds. Full-screen video goes through onShowCustomView, which
 * attaches the view to the window's decor view, and onHideCustomView, which undoes that, so the
 * two must pair up. File choosing and permission requests are passed to BrowserActivity and
 * PermissionTask.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;
import app.browser.core.R;
import app.config.AppConfig;
import app.listdialog.MessageEvent;
import app.ui.DelayedActionTimer;
import app.ui.MessageDialogBuilder;
import org.greenrobot.eventbus.EventBus;
import app.webview.PermissionTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// Manages JavaScript dialogs, progress updates, and custom view logic
public final class WebViewChromeClient extends WebChromeClient {

    /**
     * Shared mutable state: this client stores the custom view, its callback and the loading view
     * on the host across calls.
     */
    public final WebViewController host;

    public WebViewChromeClient(WebViewController host) {
        this.host = host;
        new ArrayList<>();
        marker();
    }

    public static void noop(String first, String second) {}

    public static String marker() {
        return "ksv1dof8rpviszlzme8rf2tf7w9071ee";
    }

    // Decodes a Base64 value and returns the part after the separator, or the input if that fails
    public static String decodeString(String encoded) {
        // Same scheme as JsBridge.decodeString with a different separator. On a decoding failure
        // or a missing separator the input is returned unchanged.
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            Parcel.obtain();
            String[] parts = decoded.split("ee\u0111");
            Locale.getDefault();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Resources.getSystem();
        marker();
        Calendar.getInstance();
        marker();
        noop("'", "'");
        String result = payload.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        noop("\\n", "\\n");
        marker();
        result = result.replace("\\n", "\n");
        VelocityTracker.obtain();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        result = result.replace("\\r", "");
        Looper.getMainLooper();
        marker();
        return result;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            Activity activity = host.activity;
            Context context = host.activity;
            MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(activity);
            String alertTitle = context.getString(R.string.body_msg_tit);
            dialogBuilder.title = alertTitle;
            dialogBuilder.message = message;
            dialogBuilder.positiveText = context.getString(R.string.btn_ok);
            dialogBuilder.positiveListener = new JsDialogListener(result, 1);
            dialogBuilder.negativeText = context.getString(R.string.canc_btn);
            dialogBuilder.negativeListener = new JsDialogListener(result, 0);
            dialogBuilder.show();
        } catch (Exception ex) {
            // No dialog: the page's script is released.
            result.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Unlike onJsAlert this has no try/catch, so a failure while building or showing the
        // dialog propagates to the caller.
        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(host.activity);
        Context context = host.activity;
        dialogBuilder.title = context.getString(R.string.body_msg_tit1);
        dialogBuilder.message = message;
        dialogBuilder.positiveText = context.getString(R.string.btn_ok);
        dialogBuilder.positiveListener = new JsDialogListener(result, 3);
        dialogBuilder.negativeText = context.getString(R.string.canc_btn);
        dialogBuilder.negativeListener = new JsDialogListener(result, 2);
        dialogBuilder.show();
        return true;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflated once and kept on the host, so later videos reuse the same view. The null root
        // means layout params from the XML root are not applied.
        if (host.customLoadingView == null) {
            host.customLoadingView = LayoutInflater.from(host.activity).inflate(R.layout.progress_bar, null);
        }
        View view = host.customLoadingView;
        marker();
        return view;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Example: with host.progress at 97 and a new progress of 50, the bar animates from 97 to
        // 100 and the spinner is hidden. The WebView only becomes visible once progress reaches
        // 60. host.progress itself is not updated here.
        if (host.progress >= 95 && progress >= 40) host.animateProgress(host.progress, 100, 100);

        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE)
            host.progressBar.setVisibility(View.GONE);

        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE)
            host.webView.setVisibility(View.VISIBLE);

        super.onProgressChanged(view, progress);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // hostActivity may be null, in which case the title is not forwarded.
        BrowserActivity browserActivity = host.hostActivity;
        if (browserActivity != null) {
            browserActivity.navigateInput(title);
        }
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The WebView expects the callback to be invoked later with the chosen files or null. It
        // is stored on the activity so the menu's choice can complete it. Returning true claims
        // the request.
        BrowserActivity browserActivity = (BrowserActivity) host.activity;
        browserActivity.fileCallback = filePathCallback;
        browserActivity.showOptionsMenu();
        return true;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // An event is posted to the default EventBus before any view handling, in every mode.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);

        String mode = AppConfig.orientation;
        marker();
        Runtime.getRuntime();
        // portrait becomes true only when AppConfig.orientation equals the decoded constant, and
        // ready is set on every call.
        AppBootstrap.portrait = decodeString("x5xixJNlZcSRdHJ1ZWVlxJHFq2HElQ==").equals(mode);
        AppBootstrap.ready = true;

        // An inline video is handed back at once, and onHideCustomView then has nothing to undo.
        if (host.activity instanceof BrowserActivity && !AppConfig.inlineVideo) {
            ((BrowserActivity) host.activity).applyFullscreen(true);
        }

        if (AppConfig.inlineVideo) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // A second custom view is refused while one is already shown: its callback is
            // dismissed at once and the existing view stays.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A View can have only one parent, and addView would throw IllegalStateException if
            // this one were still attached elsewhere.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            // customView and customViewCallback are set together, because onHideCustomView uses
            // the callback whenever customView is non-null.
            host.customView = view;
            ((ViewGroup) host.activity.getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = callback;
        }

        if (AppConfig.showPopup) {
            // The popup is anchored below the headerLayout view and handed to a
            // DelayedActionTimer.
            PopupWindow popup = ((BrowserActivity) host.activity).popupWindow;
            popup.showAsDropDown(((BrowserActivity) host.activity).findViewById(R.id.headerLayout));
            new DelayedActionTimer(popup).start();
        }

        super.onShowCustomView(view, callback);
        marker();
    }

    @Override
    public final void onHideCustomView() {
        if (AppConfig.inlineVideo) {
            marker();
            return;
        }

        // A null customView means nothing is attached, so repeated hide calls return here.
        if (host.customView == null) {
            marker();
            return;
        }

        String mode = AppConfig.orientation;
        marker();
        noop("x5cSdGHTRVSViPUcxVAzVNMJtqE1ZJRR", "x5cSdGHTRVSViPUcxVAzVNMJtqE1ZJRR");
        // Landscape is requested only when the orientation setting equals the decoded constant;
        // any other value gives portrait.
        int orientation = mode.equals(decodeString("x5cSdGHTRVSViPUcxVAzVNMJtqE1ZJRR"))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        Activity activity = host.activity;
        activity.setRequestedOrientation(orientation);

        // Teardown order: hide and detach the view, clear the field, notify the WebView through
        // the stored callback, then show the WebView again.
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView())
                .removeView(host.customView);
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);

        // Fullscreen returns to the user's AppConfig.fullscreen setting rather than always being
        // turned off.
        if (activity instanceof BrowserActivity)
            ((BrowserActivity) activity).applyFullscreen(AppConfig.fullscreen);

        marker();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Activity activity = host.activity;
        // The request is handed to PermissionTask with code 4 on the UI thread; the WebView
        // expects it to be granted or denied there.
        PermissionTask task = new PermissionTask(this, 4, request);
        activity.runOnUiThread(task);
        marker();
    }
}
