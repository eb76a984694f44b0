// Stand-in for appcompat's spinner popup interface (AppCompatSpinner.SpinnerPopup): compile-level, only the members this app touches.
package widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface ListPopup {
    boolean isShowing();

    void setHorizontalOriginalOffset(int offset);

    int getVerticalOffset();

    void show(int textDirection, int textAlignment);

    void dismiss();

    int getHorizontalOffset();

    Drawable getBackground();

    CharSequence getHintText();

    void setPromptText(CharSequence hintText);

    void setBackgroundDrawable(Drawable background);

    void setVerticalOffset(int offset);

    void setAdapter(ListAdapter adapter);

    void setHorizontalOffset(int offset);
}
