// Stand-in for androidx.core FontsContractCompat's font-request callback, as merged into PermissionTask kind 14: compile-level, only the members this app touches.
package app.widget;

import android.graphics.Typeface;

public interface FontRequest {
    void onTypefaceLoaded(Typeface typeface);
}
