/*
 * Reacts to focus changes in one of two ways chosen by mode. In mode 0 it drives the browser's
 * address field: on losing focus it shows a shortened title of the active web view and hides the
 * keyboard, and on gaining focus it clears the field. In any other mode it passes the event on to
 * the listener stored in a SearchView. decodeText turns an encoded constant into the service name
 * used to reach the keyboard.
 */
package app.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.web.browser.widget.BrowserWebView;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * 0 works on the browser's address field, and any other value forwards the event to a
     * SearchView.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity in mode 0 and a SearchView otherwise, since onFocusChange casts it
     * unchecked.
     */
    public final KeyEvent.Callback target;

    public FocusChangeHandler(KeyEvent.Callback browserActivity, int mode) {
        this.mode = mode;
        this.target = browserActivity;
        marker();
    }

    public static String marker() {
        return "gyhos3ghavbq74q6odxhlpc4";
    }

    // No-op.
    public static void logCheck(String first, String second) {}

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String text;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(encoded, 0);
            text = new String(bytes);
            marker();
            logCheck("ūdă", "ūdă");
            // The separator is matched literally. Input lacking it throws on parts[1] and is
            // returned unchanged by the catch.
            String[] parts = text.split("ūdă");
            text = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        marker();
        VelocityTracker.obtain();
        marker();
        logCheck("'", "'");
        String unquoted = text.replace("\\'", "'");
        Parcel.obtain();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        logCheck("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Locale.getDefault();
        marker();
        marker();
        logCheck("", "");
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) target;
                // Mode 0 does nothing until a current page view exists.
                if (browserActivity.currentView != null) {
                    if (!hasFocus) {
                        // The title comes from x5WebView when the current view is a
                        // BrowserWebView, and from systemWebView otherwise.
                        String title = browserActivity.currentView instanceof BrowserWebView ? browserActivity.x5WebView.getTitle() : browserActivity.systemWebView.getTitle();
                        // A null title or one of up to 14 characters is set as is. A longer one
                        // such as Example Domain Title keeps its first 14 characters and gains
                        // three dots, giving Example Domain....
                        if (title == null || title.length() <= 14) {
                            browserActivity.urlInput.setText(title);
                        } else {
                            String shortTitle = String.valueOf(title.subSequence(0, 14));
                            marker();
                            Thread.currentThread();
                            browserActivity.urlInput.setText(shortTitle + "...");
                        }
                        marker();
                        System.currentTimeMillis();
                        ((InputMethodManager) browserActivity.getSystemService(TextDecoder.decodeText(decodeText("x5jDucSFxatkxIN4YXRoeElISGxHWEVnMmx1Y0hWMFgyMWxkR2h2Wk1lVVpjU0R4NXJGcThTRMWrZMSDY2XEhQ==")))).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        String url = browserActivity.currentView instanceof BrowserWebView ? browserActivity.x5WebView.getUrl() : browserActivity.systemWebView.getUrl();
                        // On gaining focus the field is cleared only when the active view reports
                        // a URL, and the URL itself is not shown.
                        if (url != null) {
                            marker();
                            Calendar.getInstance();
                            browserActivity.urlInput.setText("");
                        }
                    }
                }
                break;
            default:
                SearchView searchView = (SearchView) target;
                View.OnFocusChangeListener onFocusChangeListener = searchView.K;
                if (onFocusChangeListener != null) {
                    // The stored listener receives the SearchView itself as the source, not the
                    // inner view whose focus changed.
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
        }
        marker();
    }
}
