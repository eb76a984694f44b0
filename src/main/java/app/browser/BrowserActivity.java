package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.ui.JsBridge;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.web.browser.widget.BrowserWebView;

public class BrowserActivity extends Activity {
    public BrowserWebView webView;

    public BrowserActivity() {
        getToken();
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decodeString(String input) {
        String decoded;
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(input, 0);
            ViewConfiguration.getLongPressTimeout();
            String decodedString = new String(decodedBytes);
            getToken();
            Thread.yield();
            // This separator differs from the other classes' decoders, so only payloads built for
            // this class decode here. Anything else comes back unchanged.
            String[] split = decodedString.split("\u01d6\u01da\u0103");
            ViewConfiguration.getPressedStateDuration();
            decoded = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        SystemClock.uptimeMillis();
        getToken();
        System.nanoTime();
        getToken();
        Calendar.getInstance();
        String temp = decoded.replace("\\'", "'");
        Collections.emptyList();
        getToken();
        SystemClock.uptimeMillis();
        getToken();
        Collections.emptySet();
        String temp2 = temp.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        getToken();
        ignorePair("\\r", "\\r");
        getToken();
        ignorePair("", "");
        String temp3 = temp2.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getToken();
        return temp3;
    }

    public static void ignorePair(String first, String second) {
    }

    /**
     * Returns a constant, and every caller discards it.
     */
    public static String getToken() {
        return "h86vyihbwwov5ldjook7nsvni67s0pa3lwii9d6z1ow3ye";
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // 2 is ORIENTATION_LANDSCAPE. Any exception here is printed and swallowed, so a
            // configuration change cannot crash the activity.
            if (getResources().getConfiguration().orientation != 2) {
                int i = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getToken();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the file chooser's layout and WebView id.
        setContentView(R.layout.file_chooser_activity);
        this.webView = (BrowserWebView) findViewById(R.id.fileChooserWebView);
        BrowserWebView browserWebView = this.webView;
        getToken();
        ignorePair("YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==",
                "YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==");
        // The URL is unwrapped by decodeString first and decodeText second.
        browserWebView.loadUrl(SecretTextDecoder.decodeText(decodeString("YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==")));
        // -3 is PixelFormat.TRANSLUCENT; the 0 below is View.OVER_SCROLL_ALWAYS.
        getWindow().setFormat(-3);
        this.webView.getView().setOverScrollMode(0);
        WebView webView = this.webView;
        JsBridge jsBridge = new JsBridge(this);
        getToken();
        ignorePair("x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==",
                "x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==");
        // The bridge is registered under a decoded name, after loadUrl has already been called.
        webView.addJavascriptInterface(jsBridge, SecretTextDecoder.decodeText(decodeString("x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==")));
        getToken();
    }
}
