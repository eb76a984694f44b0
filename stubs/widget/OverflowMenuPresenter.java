// Stand-in for appcompat's ActionMenuPresenter (overflow menu), reached from DispatchTask case 13: compile-level, only the members this app touches.
package widget;

public abstract class OverflowMenuPresenter {
    public abstract boolean showOverflowMenu();
}
