// Stand-in for appcompat's SearchView with its obfuscated members (FocusChangeHandler and SearchTextWatcher, modes other than 0): compile-level, only the members this app touches.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener K;
    public CharSequence V;
    public EditText p;
    public boolean U;
    public boolean N;
    public View u;
    public View w;

    public SearchView(Context context) {
        super(context);
    }

    public void w(boolean hasText) {
    }

    public void s() {
    }

    public void v() {
    }
}
