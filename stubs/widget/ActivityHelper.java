// Stand-in for the appcompat view helper that sets a popup list's text direction and alignment: compile-level, only the members this app touches.
package widget;

import android.view.View;

public final class ActivityHelper {
    public static void setWidth(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    public static void setHeight(View view, int textAlignment) {
        view.setTextAlignment(textAlignment);
    }
}
