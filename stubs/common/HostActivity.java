// Stand-in for the androidx ComponentActivity type that DispatchTask case 3 hands to androidx.activity.h_2: compile-level, a type only.
package common;

import android.app.Activity;

public class HostActivity extends Activity {
}
