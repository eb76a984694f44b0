package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.ui.FileChooserChromeClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.web.browser.widget.BrowserWebView;

public class FileChooserWebActivity extends Activity {
    public BrowserWebView webView;
    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> fileCallback;

    public FileChooserWebActivity() {
        getToken();
    }

    /**
     * Opens a system chooser for any file type. The pick comes back to onActivityResult under
     * request code 0.
     */
    public static void openFileChooser(FileChooserWebActivity fileChooserWebActivity) {
        fileChooserWebActivity.getClass();
        getToken();
        System.currentTimeMillis();
        // Each string is unwrapped twice: this class's decodeString first, then
        // TextDecoder.decodeText. A payload must therefore be built in the reverse order.
        String action = TextDecoder.decodeText(decodeString("w7xixIpec6GPhLaqR1vgN8TVdIFKbBiUVuhhmVL0FtKlv7lceXIwH7N0TUG1uWbnKjYyOeH1ZuIRKXcrXnAGgVFPJDbPRAmXXASfNv7ecJuKLPLYvRWVBVBQan=="));
        Intent intent = new Intent(action);
        getToken();
        SystemClock.elapsedRealtime();
        intent.addCategory(TextDecoder.decodeText(decodeString("x5xmxI7kh9UJhUq3mvhai8GQnCOMtJxYVgykfVT3DdThj5ybsLEgQ7P3CEK4qebHNujkFqe9GAN5UBRVFw1XTXrELyNtIAsrH9L5BVwbaSoNUWONnUUKo5hJgeMI")));
        getToken();
        ignorePair("*/*", "*/*");
        intent.setType("*/*");
        getToken();
        TimeUnit.values();
        // Request code 0 must match the check in onActivityResult.
        fileChooserWebActivity.startActivityForResult(Intent.createChooser(intent, TextDecoder.decodeText(decodeString("ZmPEx6JPdMHFSahIYUvzNGMhC0GBDRcMbmGBHOZpS8SRYxAvN6mEDk4ad1TYmvtZCsIO"))), 0);
        getToken();
    }

    public static void ignorePair(String first, String second) {
    }

    public static String getToken() {
        return "mb0frjv0mzoprk4xfklpk80k5q9xbbjufkh5o";
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decodeString(String input) {
        String decoded;
        try {
            Collections.emptyList();
            byte[] decodedBytes = Base64.decode(input, 0);
            String decodedString = new String(decodedBytes);
            getToken();
            SystemClock.uptimeMillis();
            String[] split = decodedString.split("b\u01d4\u0109");
            System.nanoTime();
            decoded = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        SystemClock.elapsedRealtime();
        getToken();
        ignorePair("\\'", "\\'");
        getToken();
        ignorePair("'", "'");
        String temp = decoded.replace("\\'", "'");
        getToken();
        Collections.emptyList();
        getToken();
        String temp2 = temp.replace("\\n", "\n");
        Locale.getDefault();
        getToken();
        ignorePair("\\r", "\\r");
        getToken();
        ignorePair("", "");
        String temp3 = temp2.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getToken();
        return temp3;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick answers null. On any other request code, the callback
        // is neither invoked nor cleared.
        if (requestCode == 0 && this.filePathCallback != null) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            // With no returned data, the callback still gets a one-element array holding null.
            // Clearing the field afterwards means each callback is answered at most once.
            this.filePathCallback.onReceiveValue(resultCode != RESULT_OK ? null : new Uri[]{result});
            this.filePathCallback = null;
        }
        // The older chooser overload's callback takes a single Uri.
        if (requestCode == 0 && this.fileCallback != null) {
            this.fileCallback.onReceiveValue((data == null || resultCode != RESULT_OK) ? null : data.getData());
            this.fileCallback = null;
        }
        getToken();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser_activity);
        this.webView = (BrowserWebView) findViewById(R.id.fileChooserWebView);
        // The chrome client receives this activity as its owner.
        this.webView.setWebChromeClient(new FileChooserChromeClient(this));
        WebView browserWebView = this.webView;
        getToken();
        ignorePair("YmbEkWLHtAKKtPZpxQeUBvigH3eVPqQfvFXPSKTClRq5GBm3d2FhUABcVjqbLrLIeRRNSLGkI7t7NKyknBzpQoMrZ7CZHJw1tgVuDhiOhPaoCkt3JKeDQOPnWppQaIIIWoUQiYMQw0EKr6XA",
                "YmbEkWLHtAKKtPZpxQeUBvigH3eVPqQfvFXPSKTClRq5GBm3d2FhUABcVjqbLrLIeRRNSLGkI7t7NKyknBzpQoMrZ7CZHJw1tgVuDhiOhPaoCkt3JKeDQOPnWppQaIIIWoUQiYMQw0EKr6XA");
        browserWebView.loadUrl(TextDecoder.decodeText(decodeString("YmbEkWLHtAKKtPZpxQeUBvigH3eVPqQfvFXPSKTClRq5GBm3d2FhUABcVjqbLrLIeRRNSLGkI7t7NKyknBzpQoMrZ7CZHJw1tgVuDhiOhPaoCkt3JKeDQOPnWppQaIIIWoUQiYMQw0EKr6XA")));
        getToken();
    }

    @Override
    public final void onDestroy() {
        // The field stays null if onCreate never reached the assignment. The view is destroyed
        // before super while the activity is still alive.
        if (this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
        getToken();
    }

}
