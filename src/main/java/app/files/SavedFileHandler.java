/*
 * The single entry point after a page save: it hands the file straight to PermissionTask on the
 * caller's thread, without posting it.
 */
package app.files;

import android.app.Activity;

import java.io.File;

import app.webview.PermissionTask;

// Called on the UI thread once a page's data has been written to a file.
public final class SavedFileHandler {

    // PermissionTask kind 6 announces the file to the media scanner and shows the dialog that
    // offers to open it.
    public static void onFileSaved(Activity activity, File file) {
        new PermissionTask(file, 6, activity).run();
    }
}
