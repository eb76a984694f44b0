// Stand-in for appcompat's ActionMenuView (appcompat is not on the class path), with its obfuscated presenter field as DispatchTask case 13 reads it: compile-level, only the members this app touches.
package androidx.appcompat.widget;

import widget.OverflowMenuPresenter;

public abstract class ActionMenuView {
    public OverflowMenuPresenter t;
}
