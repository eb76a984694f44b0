// Stand-in for androidx.core AutoScrollHelper's ScrollAnimationRunnable state as merged into DispatchTask: compile-level, only the members this app touches.
package scroll;

import android.view.View;
import android.widget.ListView;

public abstract class FlingRunnable {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public FlingScroller scroller;
    public View target;
    public ListView listView;

    public abstract boolean shouldAnimate();
}
