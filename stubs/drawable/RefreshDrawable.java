// Stand-in for an appcompat animated drawable container (DrawableContainerCompat) as merged into DispatchTask case 6: compile-level, only the members this app touches.
package drawable;

import android.graphics.drawable.Drawable;

public abstract class RefreshDrawable extends Drawable {
    public abstract void animate(boolean schedule);
}
