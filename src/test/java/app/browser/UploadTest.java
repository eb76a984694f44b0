/*
 * Drives the file-upload paths of BrowserActivity and FileChooserWebActivity through their chrome
 * clients, then plays back picker results with Robolectric's shadow activity. Every page callback
 * is answers::add, so answers records each value a page receives, in order. The tests check that
 * each request gets exactly one answer and that the activity's stored callback field is null
 * afterwards.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;

import app.ui.FileChooserChromeClient;
import app.webview2.CustomChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** File upload: the page asks for a file; the picked Uri (or null) reaches its callback. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static final Uri PICKED = Uri.parse("content://media/external/images/1");
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    private BrowserActivity askX5Page() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CustomChromeClient client = (CustomChromeClient) activity.x5WebView.getWebChromeClient();
        // The file-chooser params are null here. Returning true means the client took the request
        // and will answer through the callback.
        assertTrue(client.onShowFileChooser(activity.x5WebView, answers::add, null));
        return activity;
    }

    @Test
    public void x5PageGetsPickedImage() {
        BrowserActivity activity = askX5Page();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, shadowOf(dialog).getItems().length); // camera, image, any file

        // Item 1 starts a chooser for result under request code 10000. The picked Uri returns
        // through the activity result and reaches the newer callback as a one-element array.
        shadowOf(dialog).clickOnItem(1);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(0));
        assertNull(activity.x5FileCallback);
    }

    @Test
    public void cancelledDialogOrPickAnswersNull() {
        // system path: the page's request, the options dialog cancelled
        com.tencent.smtt.sdk.WebView.coreInstalled = false;
        BrowserActivity system;
        try {
            system = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        } finally {
            com.tencent.smtt.sdk.WebView.coreInstalled = true;
        }
        WebChromeClient client = shadowOf(system.systemWebView).getWebChromeClient();
        assertTrue(client.onShowFileChooser(system.systemWebView, answers::add, null));
        // Cancelling the options dialog must still answer the page with null and clear
        // fileCallback, so the request is closed.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(system.fileCallback);

        // X5 path, the older request: any file, the pick cancelled
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((CustomChromeClient) activity.x5WebView.getWebChromeClient()).openFileChooser(answers::add, "*/*", "");
        // Item 2 is the any-file option, which uses the same request code 10000.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void fileChooserActivityAnswersItsPageOnce() {
        // This activity starts the chooser straight from its chrome client, with no options
        // dialog, under request code 0.
        FileChooserWebActivity activity = Robolectric.buildActivity(FileChooserWebActivity.class).setup().get();
        FileChooserChromeClient client = (FileChooserChromeClient) activity.webView.getWebChromeClient();
        assertTrue(client.onShowFileChooser(activity.webView, answers::add, null));

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent result = new Intent().setData(PICKED);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The result is delivered twice, once through the shadow and once by a direct call, yet
        // the page must get a single answer, so the second delivery finds no callback left.
        activity.onActivityResult(0, Activity.RESULT_OK, result);

        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(0));
    }

    @Test
    public void fileChooserActivityAnswersCancelAndOlderRequest() {
        FileChooserWebActivity activity = Robolectric.buildActivity(FileChooserWebActivity.class).setup().get();
        FileChooserChromeClient client = (FileChooserChromeClient) activity.webView.getWebChromeClient();
        // Here the newer request is held in filePathCallback, and a cancelled pick answers null
        // and clears it.
        client.onShowFileChooser(activity.webView, answers::add, null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(activity.filePathCallback);

        // After the cancel, a new request is accepted, and the older form gets the bare Uri rather
        // than an array.
        client.openFileChooser(answers::add, "*/*", "");
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(2, answers.size());
        assertEquals(PICKED, answers.get(1));
    }
}
