/*
 * A plain subclass of the X5 WebView that exposes the code and layout constructors and adds no
 * behavior.
 */
package app.web.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's X5 web view, inflated from layouts. The activity uses it when the engine reports its
 * core; otherwise the system view (SystemWebViewWrapper) takes its place.
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }

    /**
     * This is the constructor that layout inflation calls.
     */
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
