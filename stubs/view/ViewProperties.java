// Stand-in for androidx.core ViewCompat's static view-property map as merged into DispatchTask: compile-level, only the members this app touches.
package view;

import java.util.WeakHashMap;

public final class ViewProperties {
    public static WeakHashMap animatorMap;
}
