// Stand-in for androidx.core ActivityRecreator's lifecycle callbacks, as merged into PermissionTask kinds 9-10: compile-level, only the members this app touches.
package app.compat;

import android.app.Application;

public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;
}
