// Stand-in for an obfuscated kotlinx.coroutines scheduling task type, used as a type only by PermissionTask kind 12: compile-level.
package kotlinx.coroutines.scheduling;

public abstract class h_2 {
}
