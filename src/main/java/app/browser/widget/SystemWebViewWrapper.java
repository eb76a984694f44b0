/*
 * A subclass of the platform WebView that adds only the two constructors; layout inflation uses
 * the AttributeSet one.
 */
package app.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's system web view, inflated from layouts; used when the X5 engine reports no core.
 */
public class SystemWebViewWrapper extends WebView {

    public SystemWebViewWrapper(Context context) {
        super(context);
    }

    public SystemWebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
