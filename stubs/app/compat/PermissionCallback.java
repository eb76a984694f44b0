// Stand-in for androidx.core ActivityCompat.OnRequestPermissionsResultCallback, as merged into PermissionTask kind 8: compile-level, only the members this app touches.
package app.compat;

public interface PermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
