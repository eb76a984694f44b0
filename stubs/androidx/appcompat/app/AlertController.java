// Stand-in for appcompat's AlertController (appcompat is not on the class path): compile-level, only the members this app touches.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class AlertController {
    public final RecycleListView listView;

    public AlertController(Context context) {
        this.listView = new RecycleListView(context);
    }

    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }
    }
}
