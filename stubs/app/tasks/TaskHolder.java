// Stand-in for the androidx.core font-request callback holder, used by PermissionTask kind 14 and DispatchTask type 17: compile-level, only the members this app touches.
package app.tasks;

public abstract class TaskHolder {
    public Object result;
}
