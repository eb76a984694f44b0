/*
 * Drives the browser's own controls on the X5 path by clicking views and dispatching key and touch
 * events. It then reads the inner web view's shadow for loads, history moves and reloads. Pull to
 * refresh animates through posted tasks, so those tests feed synthetic touches and advance the
 * clock by hand.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.browser.BrowserActivity;
import app.browser.core.R;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/** URL bar, navigation controls and pull to refresh, on the X5 path of BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Field initializers run for every test instance, so each test works on its own freshly set-up
     * activity.
     */
    private final BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    private final ShadowWebView page = shadowOf(activity.x5WebView.inner);

    /**
     * performClick returns true only when a click listener is attached, so a control without one
     * fails here.
     */
    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void enterLoadsTypedUrl() {
        activity.urlInput.setText("http://127.0.0.1/typed");
        // Only the key-down for Enter is sent, and that alone must load the typed text and record
        // it as currentUrl.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("http://127.0.0.1/typed", page.getLastLoadedUrl());
        assertEquals("http://127.0.0.1/typed", activity.currentUrl);
    }

    @Test
    public void focusOutShowsTitleShortenedPast14CharsAndFocusInClears() {
        // the stand-in's title is the page's URL
        activity.x5WebView.loadUrl("http://a.b/1234"); // 15 characters
        // Focus moves to the URL bar and then away. Losing focus shows the title, and a
        // 15-character title is cut to its first 14 characters plus three dots.
        assertTrue(activity.urlInput.requestFocus());
        assertTrue(activity.backButton.requestFocus());
        assertFalse(activity.urlInput.hasFocus());
        assertEquals("http://a.b/123...", activity.urlInput.getText().toString());

        // Gaining focus empties the field for typing.
        activity.urlInput.requestFocus();
        assertEquals("", activity.urlInput.getText().toString());

        // Exactly 14 characters are shown whole, so the cut applies only past 14.
        activity.x5WebView.loadUrl("http://a.b/123"); // 14 characters
        activity.backButton.requestFocus();
        assertEquals("http://a.b/123", activity.urlInput.getText().toString());
    }

    @Test
    public void controlsGoBackForwardReloadAndRotate() {
        // Two history entries, with currentUrl pointing at the second.
        page.pushEntryToHistory("http://127.0.0.1/one");
        page.pushEntryToHistory("http://127.0.0.1/two");
        activity.currentUrl = "http://127.0.0.1/two";

        click(R.id.btnBack);
        assertEquals("http://127.0.0.1/one", activity.x5WebView.getUrl());
        // Back is only attempted while the view can go back, so the second click leaves the count
        // of goBack calls at one.
        click(R.id.btnBack); // no history left: stays
        assertEquals(1, page.getGoBackInvocations());
        click(R.id.btnForward);
        assertEquals("http://127.0.0.1/two", activity.x5WebView.getUrl());

        click(R.id.btnReload);
        assertEquals(1, page.getReloadInvocations());
        activity.x5WebView.loadUrl("http://127.0.0.1/other");
        // Reload-URL loads currentUrl, not whatever the view shows after the extra load.
        click(R.id.btnReloadUrl);
        assertEquals("http://127.0.0.1/two", page.getLastLoadedUrl());

        click(R.id.btnLandscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.btnPortrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void exitGoesBackWhileHistoryLastsThenFinishes() {
        page.pushEntryToHistory("http://127.0.0.1/one");
        page.pushEntryToHistory("http://127.0.0.1/two");

        // Exit goes back while history remains and finishes the activity only once none is left.
        click(R.id.btnExit);
        assertEquals("http://127.0.0.1/one", activity.x5WebView.getUrl());
        assertFalse(activity.isFinishing());
        click(R.id.btnExit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullAtTopReloadsAndRefreshCompletesAfterDelay() {
        PtrClassicFrameLayout frame = activity.findViewById(R.id.x5PtrFrame);
        activity.x5WebView.loadUrl("http://127.0.0.1/page");

        // a finger pulls the page down from the top: the frame asks its handler and starts it
        pull(frame);
        assertTrue(frame.isRefreshing());
        // Starting a refresh reloads the page exactly once.
        assertEquals(1, page.getReloadInvocations());

        // 62 frames of 16 ms is 992 ms, and the refresh is still on. The next 100 frames add 1600
        // ms, by which point the frame has completed it.
        runFrames(62); // ~990 ms
        assertTrue(frame.isRefreshing());
        runFrames(100);
        assertFalse(frame.isRefreshing());
    }

    @Test
    public void pullOnShowingStartOverlayOfSystemPathStartsNoRefresh() {
        // This class has no @After, so the static switch is restored in finally even when an
        // assertion fails.
        com.tencent.smtt.sdk.WebView.coreInstalled = false;
        try {
            BrowserActivity system = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            assertEquals(View.VISIBLE, system.webContainer.getVisibility());
            // The start overlay is showing, and a pull on its parent must not begin a refresh.
            pull((View) system.webContainer.getParent());
            assertFalse(((PtrClassicFrameLayout) system.findViewById(R.id.systemPtrFrame)).isRefreshing());
        } finally {
            com.tencent.smtt.sdk.WebView.coreInstalled = true;
        }
    }

    /** A finger pulls down from the top of the view. */
    private static void pull(View target) {
        long t = SystemClock.uptimeMillis();
        // A down event at y 50, eight moves down to 450, then an up: a 400-pixel drag at x 100,
        // with every event stamped with the same time.
        for (int y = 50; y <= 450; y += 50) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Lets time pass frame by frame: the frame's scroller re-posts itself until its time is up. */
    private static void runFrames(int frames) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < frames; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Runs at most four due tasks per frame, so a task that re-posts itself for the
            // current time cannot loop forever within one frame.
            for (int n = 0; n < 4 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); n++) {
                looper.runOneTask();
            }
        }
    }
}
