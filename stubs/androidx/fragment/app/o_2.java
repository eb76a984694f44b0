// Stand-in for an obfuscated androidx.fragment FragmentManager (execPendingActions), used by DispatchTask case 4: compile-level, only the members this app touches.
package androidx.fragment.app;

public abstract class o_2 {
    public abstract boolean e(boolean allowStateLoss);
}
