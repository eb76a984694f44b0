/*
 * On each animation frame, writes the animated int into the controller's progress field and into
 * the bar. ProgressAnimatorListener later reads that field to decide whether to hide the bar.
 */
package app.webview2;

import android.animation.ValueAnimator;

/**
 * Moves the progress bar with the controller's animation: mode 0 for WebViewController, mode 1
 * for X5WebViewController. The animated value is kept as the controller's current progress.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object controller;

    public ProgressUpdateListener(int mode, Object controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Needs an int animator such as ValueAnimator.ofInt; a float animator would fail this
        // cast.
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            WebViewController host = (WebViewController) controller;
            // Example: a frame value of 37 sets progress to 37 and the bar to 37 of its max.
            host.progress = value;
            host.progressBar.setProgress(value);
        } else {
            X5WebViewController host = (X5WebViewController) controller;
            host.currentProgress = value;
            host.progressBar.setProgress(value);
        }
    }
}
