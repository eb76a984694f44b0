/*
 * Static holder for state shared across the browser's components. It has no behaviour: fields are
 * read and written directly, so callers keep the rules in the class comment.
 */
package app.browser;

import android.content.Context;

/**
 * Process-wide state. appContext is the application context; it must be set before either web view
 * controller is built. portrait is set by the chrome clients from the orientation setting when a
 * custom view is shown, and by the page through the JS bridges; DelayedActionTimer turns it into
 * portrait (true) or landscape. ready says the chrome clients have set it.
 */
public final class AppBootstrap {
    public static boolean portrait;
    public static boolean ready;
    public static Context appContext;
}
