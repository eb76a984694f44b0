// Stand-in for appcompat's spinner drop-down adapter (AppCompatSpinner.DropDownAdapter): compile-level, only the members this app touches.
package widget;

import android.widget.ListAdapter;

public interface ItemAdapter extends ListAdapter {
}
