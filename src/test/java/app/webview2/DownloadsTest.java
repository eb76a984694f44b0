/*
 * Drives the browser activity under Robolectric against a local HTTP server that answers every
 * path under /files/ with the same PDF bytes. It checks downloads started from the engine's
 * listener (confirm dialog, transfer, open prompt), saves through the page bridge's down call,
 * toasts raised off the main thread, and the image long-press menu that copies an address or the
 * image as a data URL. Tests that need the system view clear WebView.coreInstalled and rebuild the
 * activity, and tearDown restores that flag and AppConfig.imageMenuEnabled. Work done off the main
 * thread is awaited with drainWorker, awaitClip or a polling loop, and the main looper is idled
 * before anything is asserted.
 */
package app.webview2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.browser.BrowserActivity;
import app.browser.core.R;
import app.config.AppConfig;
import app.listdialog.AppUtils;
import app.ui.MessageDialogBuilder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Saving from the page, the in-app download and the image long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Served as every /files/ response and compared byte for byte with saved files and the copied
     * data URL; its length is also the Content-Length sent and the size passed to onDownloadStart.
     */
    static final byte[] BODY = "%PDF-1.4 test body".getBytes();
    HttpServer server;
    String base;
    BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back into base below; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches any path under /files/, so report.pdf and pic.png both get the same
        // PDF body, type and attachment name.
        server.createContext("/files/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/pdf");
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
            // A length above zero makes the server send a fixed Content-Length rather than chunked
            // encoding.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Granted before the activity is built, so setup() runs with the permissions already held.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(BrowserActivity.PERMISSIONS);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // These statics outlive a test, so they go back to what the other tests expect: the engine
        // core present and the image menu on.
        com.tencent.smtt.sdk.WebView.coreInstalled = true;
        AppConfig.imageMenuEnabled = true;
    }

    /**
     * Runs the main-looper tasks due now without moving its clock; delayed ones need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drainWorker() throws Exception {
        // Future.get throws TimeoutException and fails the test if the empty task hasn't run
        // within five seconds; idling afterwards handles what was posted to the main thread
        // meanwhile.
        AppUtils.getCallback().worker.submit(() -> { }).get(5, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void downloadFromX5ViewConfirmsTransfersAndOffersToOpen() throws Exception {
        // Filled by the monitor when the library reports the task over; the polling loop below
        // reads it to know when to stop.
        AtomicReference<BaseDownloadTask> over = new AtomicReference<>();
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            public void onRequestStart(int count, boolean serial, com.liulishuo.filedownloader.FileDownloadListener l) { }
            public void onRequestStart(BaseDownloadTask task) { }
            public void onTaskBegin(BaseDownloadTask task) { }
            public void onTaskStarted(BaseDownloadTask task) { }
            public void onTaskOver(BaseDownloadTask task) { over.set(task); }
        });
        activity.x5WebView.getDownloadListener()
                .onDownloadStart(base + "/files/report.pdf", "ua", "", "application/pdf", BODY.length);
        drainWorker();

        MessageDialogBuilder confirm = (MessageDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(confirm.title.contains("report.pdf"));
        // Made visible by hand, so the GONE check after the transfer shows that finishing the
        // download hides it.
        activity.loadingView.setVisibility(View.VISIBLE);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.bottomLeftButton.isEnabled());
        assertTrue(activity.bottomMiddleButton.isEnabled());

        // the host's part: Robolectric records the library's service start; create that service
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records startService, so the service is built by hand from the recorded
        // intent and given one start command; otherwise it would never run.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
        // Up to 100 rounds of 50 ms on the looper clock plus 50 ms of real sleep, about five
        // seconds, because the transfer runs on real threads while the activity's reactions run on
        // the paused main looper.
        for (int i = 0; i < 100 && over.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One more 100 ms so main-thread work still queued after the task is over runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(over.get());
        // Deleted in finally so a failed assertion doesn't leave the downloaded file behind.
        File saved = new File(over.get().getTargetFilePath());
        try {
            assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
            assertEquals(View.GONE, activity.loadingView.getVisibility());
            AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(done.isShowing());
            assertTrue(shadowOf(done).getMessage().toString().contains(saved.getPath()));
            assertEquals(activity.getString(R.string.open), done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            saved.delete();
        }
        // The middle then right clicks swap which of left and middle is enabled, then hide the
        // bar.
        activity.bottomMiddleButton.performClick();
        assertTrue(activity.bottomLeftButton.isEnabled());
        assertFalse(activity.bottomMiddleButton.isEnabled());
        activity.bottomRightButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void systemViewDownloadOfNonNetworkUrlShowsToast() throws Exception {
        // Cleared before rebuilding, so the new activity uses the system WebView; tearDown sets it
        // back.
        com.tencent.smtt.sdk.WebView.coreInstalled = false;
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Kept so the identity check below proves no dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity.systemWebView).getDownloadListener()
                .onDownloadStart("ftp://127.0.0.1/report.pdf", "ua", "", "application/pdf", 1);
        drainWorker();
        assertEquals(activity.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageSaveThroughBridgeWritesPageBytesAndRefusesNameWithoutDot() throws Exception {
        // Sorted names in the working folder, compared at the end to prove the refused save wrote
        // nothing.
        Set<String> filesBefore = new TreeSet<>(Arrays.asList(new File(".").list()));
        X5JsBridge bridge = (X5JsBridge) shadowOf(activity.x5WebView.inner).getJavascriptInterface("");
        bridge.down("data:text/plain;base64,aGVsbG8=", "note.txt");
        idle();
        // the save folder and the placeholder suffix are stripped "" payloads: the file lands in
        // the working folder under the name the code's renaming makes, and the toast names it
        String prefix = activity.getString(R.string.f_dwn, "");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(prefix));
        // The text after the prefix is taken as the saved file's path.
        File saved = new File(toast.substring(prefix.length()));
        try {
            assertArrayEquals("hello".getBytes(), Files.readAllBytes(saved.toPath()));
        } finally {
            saved.delete();
        }
        // A name without a dot must give exactly one more toast and leave the folder listing
        // unchanged.
        int toasts = ShadowToast.shownToastCount();
        bridge.down("data:text/plain;base64,aGVsbG8=", "note");
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(filesBefore, new TreeSet<>(Arrays.asList(new File(".").list())));
    }

    @Test
    public void toastFromThreadWithoutLooperIsShownByMainThread() throws Exception {
        AppUtils.mToast = null;
        // A plain Thread has no Looper, where creating a Toast throws, so showToast must hand the
        // toast to the main thread.
        Thread worker = new Thread(() -> AppUtils.showToast(activity, "from a worker"));
        // Daemon so a hung call can't keep the JVM alive; join waits at most two seconds, and
        // isAlive fails the test if the call never returned.
        worker.setDaemon(true);
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 100 times, 50 ms apart, for a primary clip whose first item's text differs from
     * previous, and returns previous on timeout so the caller's assertEquals fails showing the old
     * text. Example: after the address is copied, awaitClip(clipboard, address) waits for the data
     * URL to replace it.
     */
    static String awaitClip(ClipboardManager clipboard, String previous) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && !previous.equals(clip.getItemAt(0).getText().toString())) {
                return clip.getItemAt(0).getText().toString();
            }
            Thread.sleep(50);
        }
        return previous;
    }

    @Test
    public void longPressOnImageShowsMenuThatCopiesAddressAndData() throws Exception {
        // Each pass rebuilds the activity with the X5 view (true) or the system view (false) and
        // repeats the long-press checks.
        for (boolean x5 : new boolean[] {true, false}) {
            com.tencent.smtt.sdk.WebView.coreInstalled = x5;
            activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            View view = x5 ? activity.x5WebView : activity.systemWebView;
            // The hit is set on the system WebView in both cases; the X5 view's getHitTestResult
            // reads it from its inner view.
            android.webkit.WebView inner = x5 ? activity.x5WebView.inner : activity.systemWebView;
            android.webkit.WebView.HitTestResult hit = new android.webkit.WebView.HitTestResult();
            hit.setType(android.webkit.WebView.HitTestResult.ANCHOR_TYPE);
            // The shadow keeps this object, so the setType and setExtra calls below change what
            // later long presses see.
            shadowOf(inner).setHitTestResult(hit);
            View.OnLongClickListener press = shadowOf(view).getOnLongClickListener();
            Dialog before = ShadowDialog.getLatestDialog();
            // A link hit is not handled: the listener returns false.
            assertFalse(press.onLongClick(view));
            hit.setType(android.webkit.WebView.HitTestResult.IMAGE_TYPE);
            hit.setExtra(base + "/files/pic.png");
            // With the menu off, an image press is still consumed but opens no dialog, checked by
            // identity against before.
            AppConfig.imageMenuEnabled = false;
            assertTrue(press.onLongClick(view));
            assertTrue(before == ShadowDialog.getLatestDialog());

            AppConfig.imageMenuEnabled = true;
            assertTrue(press.onLongClick(view));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(menu.isShowing());
            // Item 1 must put the image address on the clipboard and close the menu.
            shadowOf(menu).clickOnItem(1);
            assertEquals(base + "/files/pic.png", awaitClip(clipboard, ""));
            assertFalse(menu.isShowing());
            // Only with the system view: item 2 copies the image as a data URL, and since the
            // server sends the PDF body and type for pic.png, the expected prefix is
            // application/pdf.
            if (!x5) {
                assertTrue(press.onLongClick(view));
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
                assertEquals("data:application/pdf;base64," + java.util.Base64.getEncoder().encodeToString(BODY),
                        awaitClip(clipboard, base + "/files/pic.png"));
            }
        }
    }
}
