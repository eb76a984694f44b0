// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle is not on the class path): compile-level, only the members this app touches.
package androidx.lifecycle;

public abstract class LifecycleRegistry extends Lifecycle {
    public abstract void handleLifecycleEvent(Lifecycle.Event event);
}
