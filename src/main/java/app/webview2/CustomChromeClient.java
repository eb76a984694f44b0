/*
 * Handles the page-level callbacks of the X5 web engine, such as progress, JavaScript alert and
 * confirm dialogs, geolocation and permission prompts, page titles, full-screen video and file
 * choosing. It then turns each callback into UI work on the X5WebViewController it was built with.
 * Almost every callback reads or writes that controller's fields, so the controller is the state
 * the callbacks share. A full-screen view is kept in controller.customView between
 * onShowCustomView and onHideCustomView. Dialog buttons are handed to JsDialogListener or
 * DialogClickHandler, which settle the pending JsResult or permission callback.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.browser.core.R;
import app.config.AppConfig;
import app.listdialog.MessageEvent;
import app.ui.CancelClickListener;
import app.ui.DelayedActionTimer;
import app.ui.MessageDialogBuilder;
import org.greenrobot.eventbus.EventBus;
import app.webview.PermissionTask;

import java.net.URL;

public final class CustomChromeClient extends WebChromeClient {

    /**
     * Shared with the other engine clients; onShowCustomView stores the full-screen view and its
     * callback here, and onHideCustomView later reads them back.
     */
    public final X5WebViewController controller;

    public CustomChromeClient(X5WebViewController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Unwraps a Base64-wrapped string; returns the input unchanged when it is not wrapped.
     */
    public static String decode(String s) {
        // The decoded text must contain the three-character marker; split then yields at least two
        // pieces, and only the piece after the first marker is kept.
        String payload;
        try {
            String decoded = new String(Base64.decode(s, 0));
            // With no marker, split returns a single element and index 1 throws, so the catch
            // returns the original string; invalid Base64 takes the same path.
            payload = decoded.split("\u00fae\u0111")[1];
        } catch (Exception e) {
            return s;
        }
        // Escaped quotes and newlines become real characters, and escaped carriage returns are
        // dropped.
        return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        X5WebViewController ctrl = this.controller;
        // Once the controller's own tracked progress has reached 95 and the engine reports at
        // least 40, the bar is animated from that value up to 100 as a finishing sweep.
        if (ctrl.currentProgress >= 95 && newProgress >= 40) {
            ctrl.animateProgress(ctrl.currentProgress, 100, 100);
        }
        // The bar is hidden at 40 percent, before the page is done, and the web view is only made
        // visible from 60 percent, so a half-drawn page is not shown early.
        if (newProgress >= 40 && ctrl.progressBar.getVisibility() == View.VISIBLE) {
            ctrl.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && ctrl.webView.getVisibility() != View.VISIBLE) {
            ctrl.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        X5WebViewController ctrl = this.controller;
        MessageDialogBuilder builder = new MessageDialogBuilder(ctrl.activity);
        Context activity = ctrl.activity;
        builder.title = activity.getString(R.string.body_msg_tit1);
        builder.message = message;
        String yesLabel = activity.getString(R.string.btn_ok);
        // Both buttons settle the same JsResult and differ only by the code passed to
        // JsDialogListener; returning true tells the engine the app owns the dialog, so one of
        // these listeners must resolve the result or the page stays blocked.
        JsDialogListener posLsn = new JsDialogListener(result, 3);
        builder.positiveText = yesLabel;
        builder.positiveListener = posLsn;
        String noLabel = activity.getString(R.string.canc_btn);
        JsDialogListener negLsn = new JsDialogListener(result, 2);
        builder.negativeText = noLabel;
        builder.negativeListener = negLsn;
        builder.show();
        return true;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        X5WebViewController controller = this.controller;
        // The loading view is inflated once and cached on the controller, so later video loads
        // reuse the same instance.
        if (controller.customLoadingView == null) {
            controller.customLoadingView = LayoutInflater.from(controller.activity)
                    .inflate(R.layout.progress_bar, null);
        }
        return controller.customLoadingView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissionsCallback callback) {
        X5WebViewController controller = this.controller;
        String title = TextDecoder.decodeText(decode("x5zHmMSTw7plxJF3N3hteEluSGxHWEVnK2U5a2Vlcm1TREhsR1hFZzhPNng1YkVpdz09w7plxJFkY8ST"));
        try {
            MessageDialogBuilder builder = new MessageDialogBuilder(controller.activity);
            builder.title = controller.activity.getString(R.string.body_msg_tit);
            // The message puts the host of the page now shown around two decoded texts; if getUrl
            // gives nothing URL can parse, the constructor throws and no dialog is shown.
            builder.message = new StringBuilder(title)
                    .append(new URL(controller.webView.getUrl()).getHost())
                    .append(TextDecoder.decodeText(decode("Y8ecxJXDumXEkVkyYkVpOGVVWmNTRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhlVVpjU0R4NVRIbXNTTsO6ZcSRw7zHmMSB")))
                    .toString();

            String indicator = TextDecoder.decodeText(decode("ZceWxIPDumXEkVpjV3J4STNIbEdYRWcrV1FqT2FFajhlVVpjU0R4NWJEdWNTUMO6ZcSRZceUxIM="));
            // Type 0 makes DialogClickHandler call callback.invoke(origin, true, true), granting
            // this origin and asking the engine to keep the grant.
            DialogClickHandler posClk = new DialogClickHandler(callback, origin, 0);
            builder.positiveText = indicator;
            builder.positiveListener = posClk;

            String negText = TextDecoder.decodeText(decode("Y8ecxIXDumXEkXg1eGt4SS9IbEdYRWcrYUxrdWU3bmNlVVpjU0RaR1RFa1E9PcO6ZcSRx5zHmsSF"));
            CancelClickListener negClk = new CancelClickListener(4);
            builder.negativeText = negText;
            builder.negativeListener = negClk;
            builder.show();
        } catch (Exception ignored) {
        }
        // The base class is called whether or not the dialog could be built, since the catch above
        // swallows every failure.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        X5WebViewController controller = this.controller;
        // The request is handled on the UI thread because the activity's dialogs and views may
        // only be touched there.
        PermissionTask task = new PermissionTask(this, 5, permissionRequest);
        controller.activity.runOnUiThread(task);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        X5WebViewController controller = this.controller;
        Activity activity = controller.activity;
        try {
            Context context = controller.activity;
            MessageDialogBuilder builder = new MessageDialogBuilder(activity);
            builder.title = context.getString(R.string.body_msg_tit);
            builder.message = message;
            String posText = context.getString(R.string.btn_ok);
            JsDialogListener posClk = new JsDialogListener(result, 1);
            builder.positiveText = posText;
            builder.positiveListener = posClk;
            String negText = context.getString(R.string.canc_btn);
            JsDialogListener negClk = new JsDialogListener(result, 0);
            builder.negativeText = negText;
            builder.negativeListener = negClk;
            builder.show();
        } catch (Exception e) {
            // If building the dialog fails, the JsResult is cancelled so the page's alert call
            // returns instead of hanging.
            result.cancel();
        }
        return true;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        X5WebViewController ctrl = this.controller;
        BrowserActivity host = ctrl.hostActivity;
        // Titles reach the host only when the controller has one; otherwise they are dropped.
        if (host != null)
            host.navigateInput(title);
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        X5WebViewController controller = this.controller;

        // The numeric code is what subscribers of MessageEvent match on; its meaning lives with
        // them.
        EventBus.getDefault().post(new MessageEvent(332341));

        String orientation = AppConfig.orientation;
        // Records on AppBootstrap whether the configured orientation equals a fixed value, then
        // marks it ready, before the view is handled.
        AppBootstrap.portrait = decode("ZcWrxInDumXEkXRydWXDumXEkcecYsSJ").equals(orientation);
        AppBootstrap.ready = true;

        // An inline video is handed back at once, and onHideCustomView then has nothing to undo.
        if (controller.activity instanceof BrowserActivity && !AppConfig.inlineVideo)
            ((BrowserActivity) controller.activity).applyFullscreen(true);
        // Inline mode declines full screen at once by telling the engine the custom view is
        // already hidden.
        if (AppConfig.inlineVideo) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // A second request while one full-screen view is already shown is refused at once and
            // returns early, so the first view and its callback stay in place and no popup is
            // shown.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // A View can have only one parent; adding it to the decor view while it is still
            // attached would throw.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            // The -1 values are MATCH_PARENT, so the video covers the whole window.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
            controller.customView = view;
            ViewGroup decor = (ViewGroup) controller.activity.getWindow().getDecorView();
            decor.addView(controller.customView, lp);
            // The callback is kept so onHideCustomView can report the exit to the engine.
            controller.customViewCallback = callback;
        }
        // The popup is anchored under the header layout, and DelayedActionTimer is started with it
        // once it is shown.
        if (AppConfig.showPopup) {
            BrowserActivity browserActivity = (BrowserActivity) controller.activity;
            PopupWindow popupWindow = browserActivity.popupWindow;
            View anchorView = browserActivity.findViewById(R.id.headerLayout);
            popupWindow.showAsDropDown(anchorView);
            new DelayedActionTimer(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public final void onHideCustomView() {
        X5WebViewController ctrl = this.controller;
        // Nothing was added in inline mode or when no view is shown, so there is nothing to undo.
        if (AppConfig.inlineVideo)
            return;
        if (ctrl.customView == null)
            return;
        String ori = AppConfig.orientation;
        // The requested orientation becomes landscape only when the configured orientation equals
        // the decoded value; any other value gives portrait.
        boolean isLandscape = ori.equals(decode("x5xkxIfDumXEkWZhbHNlw7plxJHDvGTEhw=="));
        ctrl.activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctrl.customView.setVisibility(View.GONE);
        ((ViewGroup) ctrl.activity.getWindow().getDecorView()).removeView(ctrl.customView);
        // The field is cleared before the callback runs, so a repeated hide returns early at the
        // null check.
        ctrl.customView = null;
        ctrl.customViewCallback.onCustomViewHidden();
        ctrl.webView.setVisibility(View.VISIBLE);
        if (ctrl.activity instanceof BrowserActivity)
            ((BrowserActivity) ctrl.activity).applyFullscreen(AppConfig.fullscreen);
    }

    @Override
    public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        X5WebViewController ctrl = this.controller;
        BrowserActivity host = (BrowserActivity) ctrl.activity;
        // The callback is parked on the host activity; the options menu decides the source, and
        // the host must later deliver a result through it.
        host.filePathCallback = callback;
        host.showOptionsMenu();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        X5WebViewController ctrl = this.controller;
        ((BrowserActivity) ctrl.activity).x5FileCallback = callback;
        ((BrowserActivity) ctrl.activity).showOptionsMenu();
        // Returning true promises the engine that the stored callback will be answered.
        return true;
    }
}
