// Stand-in for appcompat's AlertController.AlertParams: compile-level, only the members this app touches.
package alert;

import android.content.DialogInterface;
import android.widget.ListAdapter;

public class AlertParams {
    public CharSequence title;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onClickListener;
    public int checkedItem = -1;
    public boolean singleChoice;
}
