// Stand-in for a library's timed cleanup/drain object (OkHttp ConnectionPool-style) as merged into DispatchTask: compile-level, only the members this app touches.
package scheduler;

public abstract class FrameTimer {
    public abstract long drain(long now);
}
