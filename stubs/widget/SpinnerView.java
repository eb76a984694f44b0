// Stand-in for appcompat's AppCompatSpinner: compile-level, only the members this app touches (all inherited from Spinner).
package widget;

import android.content.Context;
import android.widget.Spinner;

public class SpinnerView extends Spinner {
    public SpinnerView(Context context) {
        super(context);
    }
}
