// Stand-in for an appcompat/material tinted check box and its pending runnable, as merged into DispatchTask case 12: compile-level, only the members this app touches.
package widget;

public abstract class TintedCheckBox {
    public Runnable resolveRunnable;

    public abstract void drawableStateChanged();
}
