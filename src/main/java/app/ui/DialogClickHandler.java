/*
 * Handles a dialog button click in one of three ways chosen by mode, with data holding a different
 * object for each. Mode 0 takes the PageLoader behind the confirmation dialog, shows the browser's
 * bottom bar, rewires its three buttons and fires the left one. Mode 1 takes a PermissionTask
 * holding a Context and a File and asks another app to open that file. Any other mode compares a
 * String with a decoded constant and exits the process on a match. decodeText turns the encoded
 * constants into plain text, which is then handed to TextDecoder.decodeText.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.config.AppConfig;
import app.webview.PermissionTask;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 1 have their own cases, and every other value takes the
     * default branch.
     */
    public final int mode;
    /**
     * Its runtime type must match mode, because onClick casts it unchecked: a PageLoader for 0, a
     * PermissionTask for 1 and a non-null String otherwise.
     */
    public final Object data;

    public DialogClickHandler(int mode, Object data) {
        this.mode = mode;
        this.data = data;
        marker();
    }

    // No-op.
    public static void logCheck(String first, String second) {}

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String text;
        try {
            Runtime.getRuntime();
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, and the
            // catch then returns the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            text = new String(bytes);
            marker();
            Executors.defaultThreadFactory();
            // split takes a regular expression, but this separator has no metacharacters, so it
            // matches literally. parts[1] is the text between the first and second separator, and
            // input without a separator throws on the index and falls to the catch.
            String[] parts = text.split("ù\u01dcċ");
            System.currentTimeMillis();
            text = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        TimeUnit.values();
        marker();
        logCheck("\\'", "\\'");
        marker();
        logCheck("'", "'");
        // Unescaping runs in order: for a part reading a\'b\nc\r with literal backslashes, the
        // steps give a'b\nc\r, then a'b, a newline and c\r, and finally drop the \r.
        String unquoted = text.replace("\\'", "'");
        marker();
        logCheck("\\n", "\\n");
        marker();
        logCheck("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        System.nanoTime();
        marker();
        Thread.yield();
        marker();
        logCheck("", "");
        String result = withNewlines.replace("\\r", "");
        Calendar.getInstance();
        marker();
        return result;
    }

    public static String marker() {
        return "rcatmxz78f14tja1wwsj76cixl9kjgsabh3yb7q0o8v";
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context;
        Uri uri;
        switch (mode) {
            case 0:
                // The loader's activity field must be a BrowserActivity for the cast below. Its
                // url field still holds the full address it was built with.
                PageLoader pageLoader = (PageLoader) data;
                String pageUrl = (String) pageLoader.url;
                BrowserActivity browserActivity = (BrowserActivity) pageLoader.activity;
                browserActivity.bottomBar.setVisibility(View.VISIBLE);
                browserActivity.bottomLeftButton.setOnClickListener(new ActionClickListener2(browserActivity, pageUrl, 0));
                // The left listener is installed and clicked at once, before the right and middle
                // listeners are replaced.
                browserActivity.bottomLeftButton.performClick();
                browserActivity.bottomRightButton.setOnClickListener(new ControlClickListener(browserActivity, 1));
                browserActivity.bottomMiddleButton.setOnClickListener(new ControlClickListener(browserActivity, 2));
                dialogInterface.dismiss();
                marker();
                return;
            case 1:
                PermissionTask permissionTask = (PermissionTask) data;
                // The dialog is dismissed before the intent is built, so it closes even when no
                // app can handle the file.
                dialogInterface.dismiss();
                try {
                    marker();
                    logCheck("w7zun4jEj8O5x5zEi3g1ekhtc1NIeDVSbHhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVVaY1NEdzdySG1zU0rDucecxIvun4jun4jEjw==", "w7zun4jEj8O5x5zEi3g1ekhtc1NIeDVSbHhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVVaY1NEdzdySG1zU0rDucecxIvun4jun4jEjw==");
                    String action = TextDecoder.decodeText(decodeText("w7zun4jEj8O5x5zEi3g1ekhtc1NIeDVSbHhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVVaY1NEdzdySG1zU0rDucecxIvun4jun4jEjw=="));
                    Intent intent = new Intent(action);
                    // From API 24 on, the file is shared as a FileProvider content URI. Its
                    // authority is the package name plus a decoded suffix, which must match a
                    // declared provider or getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= 24) {
                        context = (Context) permissionTask.payload;
                        String packageName = context.getPackageName();
                        marker();
                        logCheck("x5TDucSRw7nHnMSLeDVURHVjU0p4NVJseElNdVptbHNaVkJ5YjNacFpHVnl4NVJseElQRHZNZWN4SXM9w7nHnMSLw7nHlMSR", "x5TDucSRw7nHnMSLeDVURHVjU0p4NVJseElNdVptbHNaVkJ5YjNacFpHVnl4NVJseElQRHZNZWN4SXM9w7nHnMSLw7nHlMSR");
                        uri = FileProvider.getUriForFile(context, packageName + TextDecoder.decodeText(decodeText("x5TDucSRw7nHnMSLeDVURHVjU0p4NVJseElNdVptbHNaVkJ5YjNacFpHVnl4NVJseElQRHZNZWN4SXM9w7nHnMSLw7nHlMSR")), (File) permissionTask.target);
                        // setFlags replaces all flags, so the read grant has to be added after it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, AppConfig.mimeTypeOf((File) permissionTask.target));
                    } else {
                        // Below API 24 a plain file URI is passed and no read grant is added.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = Uri.fromFile((File) permissionTask.target);
                        intent.setDataAndType(uri, AppConfig.mimeTypeOf((File) permissionTask.target));
                    }
                    ((Context) permissionTask.payload).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is caught here. The payload must then also be
                    // an Activity, and the exception text goes to a PermissionTask in mode 7 run
                    // on its UI thread.
                    Activity activity = (Activity) permissionTask.payload;
                    String message = e.toString();
                    activity.runOnUiThread(new PermissionTask(activity, message, 7, false));
                }
                marker();
                return;
            default:
                String choice = (String) data;
                marker();
                logCheck("x5ZhxI3DucecxIt0cnVlw7nHnMSLYsO5xI0=", "x5ZhxI3DucecxIt0cnVlw7nHnMSLYsO5xI0=");
                String expected = decodeText("x5ZhxI3DucecxIt0cnVlw7nHnMSLYsO5xI0=");
                // The process ends only on an exact match. Any other String just returns, and a
                // null one would fail on equals.
                if (choice.equals(expected)) {
                    System.exit(0);
                }
                marker();
                return;
        }
    }
}
