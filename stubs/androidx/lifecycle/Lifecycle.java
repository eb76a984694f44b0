// Stand-in for androidx.lifecycle.Lifecycle (lifecycle is not on the class path): compile-level, only the members this app touches.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
    }
}
