/*
 * Boots one activity under Robolectric with native graphics on a fixed 411x731 dp screen. It
 * renders the decor view into a bitmap saved as PNG and prints the view hierarchy to standard
 * output. start picks the activity class and the update URL setting from system properties, then
 * hands the decor view to print, which walks the tree depth-first.
 */
package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches an activity (the launcher, or -Dactivity=...) in the host with the app's
 * manifest and resources, drives it to resumed, writes target/&lt;activity&gt;.png and prints the
 * view tree. Not part of the test run (run it with -Dtest=HostRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class HostRun {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "app.browser.BrowserActivity");
        // The setting must be assigned before setup(), because the start-up update check reads it
        // while the activity is built, as StartupTest's first update test shows.
        AppConfig.updateUrl = System.getProperty("updateUrl", "");
        // setup() drives create, start, resume and a visible window, so the decor view is laid out
        // before it is measured below. A class name that is not an Activity subclass fails here
        // with a ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " resumed; window written to " + png);
        print(root, "");
    }

    private static void print(View view, String indent) {
        String id = "";
        try {
            // getResourceEntryName throws for ids that have no resource entry, such as ones
            // generated at runtime, so the raw number is printed instead.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        String text = "";
        if (view instanceof EditText) {
            // EditText is tested before its superclass TextView, so for input fields only the
            // length is printed and typed content stays out of the output.
            text = " [" + ((EditText) view).length() + " chars]";
        } else if (view instanceof TextView) {
            text = " \"" + ((TextView) view).getText() + "\"";
        }
        // Each output line is the class name, id, text and visibility, indented two spaces per
        // depth level, for example Button #btnSkip "2" (gone).
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
