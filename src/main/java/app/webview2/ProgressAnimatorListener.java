/*
 * Each time an animation ends, it reads the controller's current progress and hides the bar only
 * if that has reached 100, casting controller according to mode.
 */
package app.webview2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the progress bar once its animation has run to 100: mode 0 for WebViewController, mode 1
 * for X5WebViewController.
 */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object controller;

    public ProgressAnimatorListener(int mode, Object controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (mode == 0) {
            WebViewController host = (WebViewController) controller;
            // onAnimationEnd also fires after cancel. For example, a run cancelled at 60 leaves
            // the bar visible for the next animation.
            if (host.progress >= 100) {
                host.progressBar.setVisibility(View.GONE);
            }
        } else {
            X5WebViewController host = (X5WebViewController) controller;
            if (host.currentProgress >= 100) {
                host.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
