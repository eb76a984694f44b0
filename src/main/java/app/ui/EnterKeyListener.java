/*
 * Handles key presses on the URL box: when Enter goes down, it reads the text in the activity's
 * urlInput and asks the BrowserActivity to load it. A static helper turns Base64 text into a
 * string, keeps its second segment after the separator, and unescapes it.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final BrowserActivity activity;

    public EnterKeyListener(BrowserActivity activity) {
        super();
        this.activity = activity;
        filler();
    }

    /* Decodes Base64 text, keeps the part after the separator and unescapes quotes, newlines and carriage returns. */
    public static String decodeBase64Escaped(String str) {
        String segment;
        try {
            String decoded = new String(Base64.decode(str, 0));
            filler();
            Runtime.getRuntime();
            String[] parts = decoded.split("b\u01dc\u0115");
            Calendar.getInstance();
            // Indexing parts[1] throws when the separator is absent, and the catch then hands back
            // the input unchanged.
            segment = parts[1];
        } catch (Exception e) {
            filler();
            return str;
        }
        TimeUnit.values();
        filler();
        Collections.emptySet();
        filler();
        discardPair("'", "'");
        String unquoted = segment.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        filler();
        SystemClock.elapsedRealtime();
        filler();
        discardPair("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptyList();
        filler();
        Runtime.getRuntime();
        filler();
        // Escaped carriage returns are dropped, not turned into real ones.
        String result = withNewlines.replace("\\r", "");
        filler();
        return result;
    }

    public static void discardPair(String str, String str2) {
    }

    public static String filler() {
        return "zikfg89lwkgwmqbbpzw7sakd3vx5gwrgrk21gy";
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN keeps one Enter press from loading twice, because the listener also
        // receives the matching ACTION_UP.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loadUrl(activity.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view still handles Enter itself.
        return false;
    }
}
