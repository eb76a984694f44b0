// Stand-in for androidx.core ActivityRecreator's reflected stop methods, as merged into PermissionTask kind 11: compile-level, only the members this app touches.
package app.compat;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    public static Method hookMethod;
    public static Method fallbackMethod;
}
