// Stand-in for an obfuscated androidx.activity back-press fallback helper (ComponentActivity's super.onBackPressed runnable), used by DispatchTask case 3: compile-level, only the members this app touches.
package androidx.activity;

import common.HostActivity;

public final class h_2 {
    public static void d(HostActivity activity) {
    }
}
