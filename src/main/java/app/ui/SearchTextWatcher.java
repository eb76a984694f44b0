/*
 * Watches text edits in one of two ways chosen by mode. In mode 0 it is attached to the browser's
 * address field and after each edit only reads its text. In any other mode it keeps a SearchView
 * in step with its query: it stores the new text, passes the emptiness state on, sets the
 * visibility of two of its views, and calls two update methods. decodeText uses the same Base64
 * and separator scheme as the other handlers.
 */
package app.ui;

import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public final class SearchTextWatcher implements TextWatcher {
    /**
     * 0 is for the browser's address field, and any other value is for a SearchView.
     */
    public final int mode;
    /**
     * A BrowserActivity in mode 0 and a SearchView otherwise, since both callbacks cast it
     * unchecked.
     */
    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback browserActivity, int mode) {
        this.mode = mode;
        this.target = browserActivity;
        marker();
    }

    private final void onEdited(Editable editable) {
        marker();
    }

    private final void onBefore(int start, int count, int after, CharSequence charSequence) {
        marker();
    }

    private final void onChanging(int start, int count, int after, CharSequence charSequence) {
        marker();
    }

    private final void onChanged(int start, int count, int after, CharSequence charSequence) {
        marker();
    }

    // No-op.
    public static void logCheck(String first, String second) {}

    public static String marker() {
        return "afr117ncetadh";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String text;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encoded, 0);
            text = new String(bytes);
            marker();
            logCheck("ǔfć", "ǔfć");
            // The separator is matched literally. Missing it makes parts[1] throw, and the input
            // is returned as given.
            String[] parts = text.split("ǔfć");
            Collections.emptyList();
            text = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        Resources.getSystem();
        marker();
        logCheck("\\'", "\\'");
        marker();
        logCheck("'", "'");
        // Order matters: \' is unescaped first, then \n becomes a newline, and \r is removed last.
        String unquoted = text.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        TimeUnit.values();
        marker();
        ViewConfiguration.getPressedStateDuration();
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        System.currentTimeMillis();
        marker();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        CharSequence charSequence;
        switch (mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) target;
                // getText is checked for null before toString is called, so a field without an
                // Editable is skipped.
                if (browserActivity.urlInput.getText() != null) {
                    charSequence = browserActivity.urlInput.getText().toString();
                } else {
                    charSequence = null;
                }
                if (charSequence != null) {
                    String text = browserActivity.urlInput.getText().toString();
                    marker();
                    System.currentTimeMillis();
                    text.equalsIgnoreCase("");
                }
                marker();
                return;
            default:
                marker();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        marker();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                // In mode 0, text changes alter nothing, and only the marker call after the switch
                // runs.
                break;
            default:
                SearchView searchView = (SearchView) target;
                // V is refreshed from p first, so the emptiness test and every call below see the
                // text after this edit.
                searchView.V = searchView.p.getText();
                boolean isEmpty = TextUtils.isEmpty(searchView.V);
                // w is passed true whenever the query holds text.
                searchView.w(!isEmpty);
                // w is shown, and u hidden, only when U is
                // set, N is not set and the query is empty. Otherwise w is hidden and u is left
                // untouched.
                int visibility = View.GONE;
                if (searchView.U && !searchView.N && isEmpty) {
                    searchView.u.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                searchView.w.setVisibility(visibility);
                searchView.s();
                // s and v run only after both visibility changes are applied.
                searchView.v();
                s.toString();
        }
        marker();
    }
}
