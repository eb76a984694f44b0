/*
 * Tests the start-up behaviour of BrowserActivity: the countdown overlay, the skip and agree
 * buttons, legal pages, the permission-denied dialog, the register dialog, clipboard clearing and
 * the update check. Dialogs are found as Robolectric's latest AlertDialog, and queued work runs
 * only when the paused main looper is idled. The update tests serve XML from a local HttpServer
 * and count requests, because the checker runs off the main thread.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.browser.core.R;
import app.config.AppConfig;
import app.listdialog.ListDialogClickHandler;
import app.listdialog.UpdateChecker;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Activation dialog, update check, start-up flow and clipboard clearing. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void resetSetting() {
        // AppConfig.updateUrl is static, so without this reset a value set by one test would carry
        // over into the next test's launch.
        AppConfig.updateUrl = "";
    }

    private static BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static String lastLoaded(android.webkit.WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click only queues the dialog's work on the paused main looper. Idling runs it, so
        // dismissals and new dialogs are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Entries over all of the app's preference files. */
    private static int storedEntries(Context context) {
        // Lists the XML files under shared_prefs and opens each by its name without the .xml
        // suffix. A missing directory counts as 0.
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        int count = 0;
        for (File file : files == null ? new File[0] : files) {
            count += context.getSharedPreferences(file.getName().replace(".xml", ""), 0).getAll().size();
        }
        return count;
    }

    private static CharSequence clip(Context context) {
        ClipData data = context.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Only the first item's text is read. The result is null when no clip was ever set.
        return data == null ? null : data.getItemAt(0).getText();
    }

    // The countdown writes its seconds and loads home at the end.
    @Test
    public void countdownShowsSecondsThenLoadsHome() {
        BrowserActivity activity = start();
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        // whole seconds left, truncated: 2999 ms shows 2
        for (String shown : new String[]{"2", "1", "0"}) {
            assertEquals(shown, activity.titleView.getText().toString());
            assertNull(activity.currentUrl);
            // Each idle moves the clock by 1 s. The title steps through 2, 1 and 0, and home loads
            // on the following tick, at 3 s, so currentUrl stays null for all three readings.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertNotNull(activity.currentUrl);
        assertFalse(activity.currentUrl.isEmpty());
        assertEquals(activity.currentUrl, lastLoaded(activity.x5WebView.inner));
    }

    // Skip hides the overlay, loads home and cancels the countdown.
    @Test
    public void skipHidesOverlayLoadsHomeAndCancelsTimer() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.btnSkip).performClick();
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        assertFalse(activity.currentUrl.isEmpty());
        activity.x5WebView.loadUrl("about:blank");
        // The test loads about:blank as a marker. Four seconds is past the 3 s countdown, so if
        // the timer were still running its home load would replace the marker as the last URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("about:blank", lastLoaded(activity.x5WebView.inner));
    }

    // Agree stores the flag, hides the overlay, loads home and asks the permissions.
    @Test
    public void agreeStoresFlagLoadsHomeAndAsksPermissions() {
        BrowserActivity activity = start();
        // Entries are counted across all preference files, so the test does not depend on which
        // file or key holds the flag, only on there being exactly one more.
        int before = storedEntries(activity);
        activity.findViewById(R.id.btnAgree).performClick();
        assertEquals(before + 1, storedEntries(activity));
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        assertFalse(activity.currentUrl.isEmpty());
        // The shadow keeps only the last permission request, so PERMISSIONS must be requested as a
        // single array.
        assertArrayEquals(BrowserActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // The terms and privacy pages open in noNetworkFrame, close hides it.
    @Test
    public void legalPagesOpenAndClose() {
        BrowserActivity activity = start();
        // webView is reset to about:blank before each click, so a different non-empty URL shows
        // that the button loaded its page into the plain webView.
        for (int id : new int[]{R.id.btnTerms, R.id.btnPrivacy}) {
            activity.webView.loadUrl("about:blank");
            activity.findViewById(id).performClick();
            assertEquals(View.VISIBLE, activity.noNetworkFrame.getVisibility());
            assertFalse(lastLoaded(activity.webView).isEmpty());
            assertFalse("about:blank".equals(lastLoaded(activity.webView)));
            activity.findViewById(R.id.btnCloseFrame).performClick();
            assertEquals(View.GONE, activity.noNetworkFrame.getVisibility());
        }
    }

    // A denied permission shows settings / retry / exit.
    @Test
    public void deniedPermissionDialogOpensSettingsRetriesOrExits() {
        BrowserActivity activity = start();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result is fed to the activity directly, as the system would deliver it after its
        // request. Each round brings up a fresh dialog: positive starts another activity, neutral
        // asks again and negative finishes.
        activity.onRequestPermissionsResult(1, BrowserActivity.PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(1, BrowserActivity.PERMISSIONS, denied);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertArrayEquals(BrowserActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(1, BrowserActivity.PERMISSIONS, denied);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    // Register opens the input dialog; the device key copies; codes are refused; cancel explains.
    @Test
    public void registerShowsKeyRefusesCodesAndCancelExplains() {
        BrowserActivity activity = start();
        // The register offer is already on screen after launch, and it is recognised by the label
        // of its positive button.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.register), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        int stored = activity.getPreferences(0).getAll().size();
        // Both an empty code and a six-digit code must be refused. Each round reopens the input
        // dialog from the offer.
        for (String code : new String[]{"", "000000"}) {
            click(offer, AlertDialog.BUTTON_POSITIVE);
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup form = (ViewGroup) shadowOf(input).getView();
            // The form's children are reached by position: index 2 is the device-key field and
            // index 4 is the code field, so reordering the dialog layout breaks this test.
            EditText key = (EditText) form.getChildAt(2);
            assertFalse(key.getText().toString().isEmpty());
            key.performClick();
            // This is checked right after the click, with no looper idle in between, so the
            // periodic clipboard clearing cannot run first.
            assertFalse(clip(activity).toString().isEmpty());
            ((EditText) form.getChildAt(4)).setText(code);
            click(input, AlertDialog.BUTTON_POSITIVE);
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            // A refusal is a new dialog rather than the input dialog staying open, and the
            // preference count must stay as it was.
            assertNotSame(input, refusal);
            assertTrue(refusal.isShowing());
            assertEquals(stored, activity.getPreferences(0).getAll().size());
            // The key is built through the app's own decoders, so the check follows whatever name
            // the app would store a code under. That key must stay unset.
            assertNull(activity.getPreferences(0).getString(
                    TextDecoder.decodeText(ListDialogClickHandler.decodeBase64Text("")), null));
        }
        click(offer, AlertDialog.BUTTON_POSITIVE);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the input shows a separate explanation dialog instead of only closing.
        click(input, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(input, message);
        assertTrue(message.isShowing());
    }

    // The clipboard is cleared while the activity is in front, no longer after pause.
    @Test
    public void clipboardClearedWhileResumedOnly() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = controller.get();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // When setup returns, the activity has already set an empty clip, so clip() returns empty
        // text rather than null.
        assertEquals("", clip(activity).toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied"));
        // Two seconds of looper time while resumed is enough for the clearing to overwrite a newly
        // set clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", clip(activity).toString());
        controller.pause();
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied"));
        // After pause, even six seconds leave the clip untouched, so the clearing is tied to the
        // resumed state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("copied", clip(activity).toString());
    }

    private static HttpServer serve(String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the OS choose a free port, which urlOf reads back. The handler counts each
        // request before answering with the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String urlOf(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
    }

    private static void waitFor(AtomicInteger hits, int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and returns silently on timeout. The
        // following assertion reports a miss.
        for (int i = 0; i < 100 && hits.get() < count; i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the check on its own thread, as the app does, and waits for it to end (at most 5 s). */
    private static void check(BrowserActivity activity, boolean force, String url) throws InterruptedException {
        Thread thread = new Thread(new UpdateChecker(force, activity, url));
        thread.start();
        // join(5000) waits at most 5 s, so a checker that does not end fails the assertion instead
        // of hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    // The app fetches the XML from the setting at start, off the main thread; this copy's
    // stripped tag names end the check quietly, without a dialog.
    @Test
    public void updateCheckFetchesSettingUrlAtStartAndEndsQuietly() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = serve("\uFEFF<?xml version=\"1.0\"?><update><item>1</item></update>", hits);
        try {
            AppConfig.updateUrl = urlOf(server);
            BrowserActivity activity = start();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // The start-up check runs on another thread, so the test polls the hit count rather
            // than idling the looper.
            waitFor(hits, 1);
            assertEquals(1, hits.get());
            check(activity, false, AppConfig.updateUrl);
            // The second, non-forced check still reaches the server, so the start-up check leaves
            // the daily gate open for this response.
            assertEquals(2, hits.get());
            shadowOf(Looper.getMainLooper()).idle();
            // No new dialog appeared: the latest one is still the register offer from launch.
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop(0);
        }
    }

    // Once a day unless forced; malformed XML and no network end quietly; empty setting: no check.
    @Test
    public void updateCheckGateAndFailuresEndQuietly() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = serve("not xml", hits);
        try {
            BrowserActivity activity = start();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            String url = urlOf(server);
            // Writes today's date, in the default locale's date format, under the preference file
            // and key that UpdateChecker decodes for itself. A non-forced check on the same day
            // must then stop before any request.
            activity.getSharedPreferences(TextDecoder.decodeText(UpdateChecker.decode("")), 0).edit()
                    .putString(TextDecoder.decodeText(UpdateChecker.decode("")),
                            DateFormat.getDateInstance().format(new Date())).commit();
            check(activity, false, url);
            assertEquals(0, hits.get());
            check(activity, true, url);
            // force skips the date gate. The "not xml" body then fails to parse and must end the
            // check without a dialog.
            assertEquals(1, hits.get());
            server.stop(0);
            // With the server stopped, the forced check cannot connect. It must still end within
            // the join limit, show no dialog and leave the count at 1.
            check(activity, true, url);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
