// Stand-in for androidx.core ListViewCompat (scrollListBy) as merged into DispatchTask: compile-level, only the members this app touches.
package scroll;

import android.widget.ListView;

public final class ListScrollHelper {
    public static void scrollListBy(ListView listView, int y) {
        // This stub always calls ListView.scrollListBy directly, while ListViewCompat does so only
        // from API 19 and below that scrolls with setSelectionFromTop.
        listView.scrollListBy(y);
    }
}
