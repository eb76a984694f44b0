/*
 * Launches the launcher activity through the full Robolectric lifecycle and checks what start-up
 * leaves behind. x5WebView is the current view, with its controller, web client and chrome client
 * in place. A non-empty home URL has been loaded into the wrapped platform WebView, and the input,
 * overlay and button listeners are bound.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.browser.core.R;
import app.ui.WebClientHandler;
import app.webview2.CustomChromeClient;
import app.webview2.X5JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The launcher activity starts with its views bound and the X5 view set up. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void launchBindsViewsSetsUpX5ViewAndLoadsHome() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();

        assertSame(activity.x5WebView, activity.currentView);
        assertNotNull(activity.x5Controller);
        assertTrue(activity.x5WebView.getWebViewClient() instanceof WebClientHandler);
        assertEquals(0, ((WebClientHandler) activity.x5WebView.getWebViewClient()).mode);
        assertTrue(activity.x5WebView.getWebChromeClient() instanceof CustomChromeClient);
        // Loads and JavaScript interfaces are read from the wrapped platform WebView in inner,
        // because Robolectric's ShadowWebView records them only for that class.
        ShadowWebView page = shadowOf(activity.x5WebView.inner);
        String loaded = page.getLastLoadedUrl();
        assertNotNull(loaded);
        assertFalse(loaded.isEmpty());
        // the controller registers its bridge (its name is blank in this copy)
        assertTrue(page.getJavascriptInterface("") instanceof X5JsBridge);

        // These visibilities pin the state before the countdown, skip or agree act, all of which
        // hide webContainer afterwards (see StartupTest).
        assertNotNull(activity.urlInput);
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertTrue(activity.findViewById(R.id.btnBack).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btnAgree).hasOnClickListeners());
    }
}
