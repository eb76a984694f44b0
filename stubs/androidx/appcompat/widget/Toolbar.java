// Stand-in for appcompat's Toolbar (appcompat is not on the class path), with its obfuscated menu-view field as DispatchTask case 13 reads it: compile-level, only the members this app touches.
package androidx.appcompat.widget;

public abstract class Toolbar {
    public ActionMenuView a;
}
