/*
 * Checks that web view callbacks reach BrowserActivity's screen on both rendering paths. With
 * coreInstalled true the activity builds the X5 view and x5Controller; with it false it builds the
 * platform WebView with systemController. Each test takes the clients the activity installed on
 * its view and calls their callbacks directly, as the engine would. It then checks the URL bar,
 * progress bar, dialogs, window flags and started intents. Dialog buttons are pressed through
 * clickLatest, and both JsResult fakes append their answers to one list.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;


import app.browser.AppBootstrap;
import app.browser.BrowserActivity;
import app.config.AppConfig;
import app.listdialog.AppUtils;
import app.webview2.CustomChromeClient;
import app.webview2.WebViewChromeClient;
import app.webview2.X5WebViewController;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Browsing on the X5 path and on the system path, and links the app does not keep. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Answers from both JsResult fakes, in call order. JUnit creates a new instance for every test
     * method, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @After
    public void reset() {
        // Static fields outlive a single test, so each one a test may change is set back. The X5
        // core counts as installed again, no hosts are listed, cached preferences are dropped,
        // text zoom returns to 100, and portrait and ready are false.
        com.tencent.smtt.sdk.WebView.coreInstalled = true;
        AppConfig.listedHosts = "";
        AppUtils.preferences = null;
        AppUtils.textZoom = 100;
        AppBootstrap.portrait = false;
        AppBootstrap.ready = false;
    }

    /**
     * Requires the newest dialog to be showing and presses the given button. It then idles the
     * main looper so the dismissal runs before asserting the dialog is gone.
     */
    private static AlertDialog clickLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private JsResult x5Result() {
        return new JsResult() {
            public void confirm() { answers.add("confirm"); }
            public void cancel() { answers.add("cancel"); }
        };
    }

    /**
     * The platform JsResult reports through a receiver; the lambda turns its boolean result into
     * the same confirm or cancel words the X5 fake records.
     */
    private android.webkit.JsResult systemResult() {
        return new android.webkit.JsResult(r -> answers.add(r.getResult() ? "confirm" : "cancel")) { };
    }

    /**
     * Walks one page through the X5 path in order: start, progress, title, script dialogs,
     * permissions, full screen, SSL error and finish. The clients read from the view are the ones
     * the activity installed.
     */
    @Test
    public void x5PageEventsReachTheScreen() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        X5WebViewController controller = activity.x5Controller;
        com.tencent.smtt.sdk.WebView view = activity.x5WebView;
        CustomChromeClient chrome = (CustomChromeClient) view.getWebChromeClient();
        WebClientHandler client = (WebClientHandler) view.getWebViewClient();
        activity.loadUrl("http://127.0.0.1/page");

        // the controller's own client (mode 1) starts the progress animation; the chrome client ends it
        WebClientHandler controllerClient = new WebClientHandler(1, controller);
        controllerClient.onPageStarted(view, "http://127.0.0.1/page", null);
        assertEquals("http://127.0.0.1/page", activity.urlInput.getText().toString());
        // A plain http link is not overridden, so the web view loads it itself.
        assertFalse(controllerClient.shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
        assertEquals(View.VISIBLE, controller.progressBar.getVisibility());
        assertTrue(controller.animation.isRunning());
        // After 500 ms the start animation has stopped at 95 and holds there. Only progress 100
        // from the chrome client takes the bar to 100 and, within the next 200 ms, hides it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(95, controller.progressBar.getProgress());
        chrome.onProgressChanged(view, 100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(100, controller.progressBar.getProgress());
        assertEquals(View.GONE, controller.progressBar.getVisibility());
        // Once a title arrives, it replaces the URL shown in the URL bar.
        chrome.onReceivedTitle(view, "Page title");
        assertEquals("Page title", activity.urlInput.getText().toString());

        // alert: OK confirms; confirm: see confirmAnswersThePageEitherWay
        assertTrue(chrome.onJsAlert(view, "http://127.0.0.1/page", "hello", x5Result()));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirm", answers.get(0));

        // geolocation prompt: allow answers the callback
        List<Object[]> geo = new ArrayList<>();
        // The callback receives origin, allow and retain, and only origin and allow are recorded;
        // allow must be true after the positive button.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", (o, allow, retain) -> geo.add(new Object[]{o, allow}));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, geo.size());
        assertEquals("http://127.0.0.1", geo.get(0)[0]);
        assertEquals(true, geo.get(0)[1]);

        // a page permission request passes through PermissionTask kind 5 and is granted
        String[] wanted = {"android.webkit.resource.VIDEO_CAPTURE"};
        List<String[]> granted = new ArrayList<>();
        // The grant must echo exactly the resources requested; granted.get(0) fails if grant was
        // never called.
        chrome.onPermissionRequest(new PermissionRequest() {
            public String[] getResources() { return wanted; }
            public void grant(String[] r) { granted.add(r); }
            public void deny() { }
        });
        assertArrayEquals(wanted, granted.get(0));

        // full-screen video shown (MessageEvent 332341 -> DelayedActionTimer mode 1) and hidden
        View video = new View(activity);
        List<String> hidden = new ArrayList<>();
        // Showing is posted, so the looper is idled first. Then the video must hang from the
        // window's decor view, the page must be hidden, the window must be full screen, and the
        // orientation must follow AppBootstrap.portrait.
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(AppBootstrap.portrait ? 1 : 0, activity.getRequestedOrientation());
        // Hiding undoes each of those steps and runs the engine's hide callback exactly once.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden.size());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SSL error cancels; a special scheme goes to an intent (see the links test below)
        List<String> ssl = new ArrayList<>();
        // The error argument is null, so the client decides without reading it, and it cancels
        // rather than proceeds.
        client.onReceivedSslError(view, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            public void proceed() { ssl.add("proceed"); }
            public void cancel() { ssl.add("cancel"); }
        }, null);
        assertEquals("[cancel]", ssl.toString());

        // page finished: back/forward buttons follow the view, the configured scripts run
        assertTrue(activity.backButton.isEnabled());
        client.onPageFinished(view, "http://127.0.0.1/page");
        assertFalse(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        // Finishing a page also evaluates script in the inner view; only the fact that something
        // ran is checked.
        assertNotNull(shadowOf(view.inner).getLastEvaluatedJavascript());
    }

    /**
     * Each confirm gets its own dialog: the positive button records confirm and the negative one
     * records cancel, in call order.
     */
    @Test
    public void confirmAnswersThePageEitherWay() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CustomChromeClient chrome = (CustomChromeClient) activity.x5WebView.getWebChromeClient();
        chrome.onJsConfirm(activity.x5WebView, "", "sure?", x5Result());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        chrome.onJsConfirm(activity.x5WebView, "", "sure?", x5Result());
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[confirm, cancel]", answers.toString());
    }

    @Test
    public void textZoomBelowFiftyIsReset() {
        Context context = RuntimeEnvironment.getApplication();
        // A zoom of 30 is stored before the activity starts. On start the activity finds it below
        // 50, applies 100 to the inner view's settings and writes 100 back.
        context.getSharedPreferences("", 4).edit().putInt("", 30).commit();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(100, activity.x5WebView.inner.getSettings().getTextZoom());
        assertEquals(100, context.getSharedPreferences("", 4).getInt("", 0));
    }

    /**
     * With coreInstalled false the activity takes the platform path: systemWebView is current, no
     * X5 controller exists, and the installed client runs in mode 0. The same sequence as on the
     * X5 path follows, using the platform types.
     */
    @Test
    public void systemPageEventsReachTheScreen() {
        com.tencent.smtt.sdk.WebView.coreInstalled = false;
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertSame(activity.systemWebView, activity.currentView);
        assertNull(activity.x5Controller);
        ShadowWebView page = shadowOf(activity.systemWebView);
        WebViewChromeClient chrome = (WebViewChromeClient) page.getWebChromeClient();
        WebPageClient client = (WebPageClient) page.getWebViewClient();
        assertEquals(0, client.mode);
        android.webkit.WebView view = activity.systemWebView;

        // As on the X5 path, a mode 1 client bound to the controller drives the URL bar and the
        // progress bar.
        WebPageClient controllerClient = new WebPageClient(1, activity.systemController);
        controllerClient.onPageStarted(view, "http://127.0.0.1/page", null);
        assertEquals("http://127.0.0.1/page", activity.urlInput.getText().toString());
        assertFalse(controllerClient.shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
        assertEquals(View.VISIBLE, activity.systemController.progressBar.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        chrome.onProgressChanged(view, 100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(100, activity.systemController.progressBar.getProgress());
        assertEquals(View.GONE, activity.systemController.progressBar.getVisibility());
        chrome.onReceivedTitle(view, "Page title");
        assertEquals("Page title", activity.urlInput.getText().toString());

        // The platform alert reaches the receiver, so the list now holds confirm.
        chrome.onJsAlert(view, "", "hello", systemResult());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[confirm]", answers.toString());
        android.webkit.JsResult confirm = systemResult();
        chrome.onJsConfirm(view, "", "sure?", confirm);
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        // the host's JsResult shadow records a cancel instead of answering the receiver
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());

        // The grant must echo the same array that was asked for.
        String[] wanted = {android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        chrome.onPermissionRequest(new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] r) { granted.add(r); }
            public void deny() { }
        });
        assertArrayEquals(wanted, granted.get(0));

        View video = new View(activity);
        List<String> hidden = new ArrayList<>();
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        ShadowLooper.idleMainLooper();
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(AppBootstrap.portrait ? 1 : 0, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden.size());
        assertEquals(View.VISIBLE, view.getVisibility());

        // Same rule as the X5 client: it cancels on an SSL error even with a null error object.
        List<String> ssl = new ArrayList<>();
        client.onReceivedSslError(view, new SslErrorHandler() {
            public void proceed() { ssl.add("proceed"); }
            public void cancel() { ssl.add("cancel"); }
        }, null);
        assertEquals("[cancel]", ssl.toString());

        // With no history, back stays off, and the configured script runs on systemWebView itself.
        client.onPageFinished(view, "http://127.0.0.1/page");
        assertFalse(activity.backButton.isEnabled());
        assertNotNull(page.getLastEvaluatedJavascript());
    }

    /**
     * Decides which links leave the app. A tel: link is handed to an ACTION_VIEW intent and
     * reported as handled, while http links stay inside as long as listedHosts is empty.
     */
    @Test
    public void linksTheAppDoesNotKeepGoOutside() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebClientHandler client = (WebClientHandler) activity.x5WebView.getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "tel:123"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:123"), call.getData());
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "http://other.test/"));

        // With a comma-separated list, an unlisted host goes to a chooser whose EXTRA_INTENT
        // carries the original URI.
        AppConfig.listedHosts = "kept.test,also.test";
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "http://other.test/"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://other.test/"), target.getData());
        // Host matching ignores case and the scheme. A kept link starts nothing, which assertNull
        // confirms now that the earlier chooser has been consumed.
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "https://ALSO.test/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a listed host in another site's path or query does not keep that site
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "http://other.test/?from=kept.test"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The platform client applies the same rule: a subdomain of a listed host stays, and a
        // listed name in the path does not keep another host. coreInstalled is left false here for
        // reset to restore.
        com.tencent.smtt.sdk.WebView.coreInstalled = false;
        BrowserActivity system = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebPageClient systemClient = (WebPageClient) shadowOf(system.systemWebView).getWebViewClient();
        assertFalse(systemClient.shouldOverrideUrlLoading(system.systemWebView, "https://www.kept.test/"));
        assertTrue(systemClient.shouldOverrideUrlLoading(system.systemWebView, "http://other.test/kept.test"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(system).getNextStartedActivity().getAction());
    }
}
