// Stand-in for androidx.lifecycle.ProcessLifecycleOwner with the obfuscated counters DispatchTask case 5 reads (lifecycle is not on the class path): compile-level, only the members this app touches.
package androidx.lifecycle;

public abstract class ProcessLifecycleOwner {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry f;
}
