// Stand-in for androidx.core ViewCompat (postOnAnimation) as merged into DispatchTask: compile-level, only the members this app touches.
package view;

import android.view.View;

public final class ViewHelper {
    public static void postOnAnimation(View view, Runnable action) {
        // This stub always calls View.postOnAnimation directly, while ViewCompat does so only from
        // API 16 and below that posts the action with a frame delay.
        view.postOnAnimation(action);
    }
}
