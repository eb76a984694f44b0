// Stand-in for ultra-ptr's PtrFrameLayout refresh-complete internals (mStatus, mScrollChecker, isAutoRefresh, notifyUIRefreshComplete), as merged into DispatchTask case 0: compile-level, only the members this app touches.
package app.worker;

public abstract class PtrAutoScroller {
    public int state;
    public ScrollChecker scrollChecker;

    public abstract boolean isAutoRefreshing();

    public abstract void finishRefresh();

    public static class ScrollChecker {
        public boolean running;
    }
}
