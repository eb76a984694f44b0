// Stand-in for androidx.core AutoScrollHelper's ClampedScroller as merged into DispatchTask: compile-level, only the members this app touches.
package scroll;

public abstract class FlingScroller {
    public long startTime;
    public long stopTime;
    public long lastTime;
    public float stopValue;
    public float velocityY;
    public int rampDownDuration;

    public abstract float valueAt(long currentTime);
}
