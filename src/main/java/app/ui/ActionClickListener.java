/*
 * Handles a dialog button or item click for a BrowserActivity, with the action code given at
 * construction choosing the response. It can start an activity, request the host's permissions,
 * launch a picker or capture intent, finish the host, or show a non-cancelable alert. String
 * constants go through unwrap and then TextDecoder.decode before use. Picker results come back
 * under request code 10000 and capture under 11, and the capture Uri is stored in host.captureUri
 * before its intent starts.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.listdialog.AppUtils;
import androidx.core.app.ActivityCompat;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Codes 0 to 3 have their own branches, and any other value falls to the default alert branch.
     */
    public final int action;
    public final BrowserActivity host;

    /**
     * Nothing checks the code here, so an unknown value only shows up as the default alert when a
     * click arrives.
     */
    public ActionClickListener(BrowserActivity host, int action) {
        this.action = action;
        this.host = host;
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0:
                {
                    dialogInterface.dismiss();
                    emptyString();
                    VelocityTracker.obtain();
                    // startActivity throws ActivityNotFoundException if no activity handles this
                    // action, and this method does not catch it.
                    String actionName = TextDecoder.decode(unwrap(""));
                    host.startActivity(new Intent(actionName));
                    emptyString();
                    return;
                }
            case 1:
                {
                    dialogInterface.dismiss();
                    // Request code 1 is what the host receives back in its permission result
                    // callback for this request.
                    ActivityCompat.requestPermissions(host, BrowserActivity.PERMISSIONS, 1);
                    emptyString();
                    return;
                }
            case 2:
                {
                    // Here which is the tapped item's index: 0 captures to a file, 1 opens a
                    // picker with an added category, and 2 opens a picker for any type. Higher
                    // indexes decode the title but start nothing.
                    if (which != 0) {
                        emptyString();
                        VelocityTracker.obtain();
                        String chooserTitle = TextDecoder.decode(unwrap(""));
                        if (which != 1) {
                            if (which == 2) {
                                emptyString();
                                consume("", "");
                                String actionName = TextDecoder.decode(unwrap(""));
                                Intent intent = new Intent(actionName);
                                emptyString();
                                Calendar.getInstance();
                                intent.setType("*/*");
                                // Both picker branches use 10000, so the host can tell picker
                                // results from capture (11) but not from each other.
                                host.startActivityForResult(Intent.createChooser(intent, chooserTitle), 10000);
                            }
                        } else {
                            emptyString();
                            Locale.getDefault();
                            String actionName = TextDecoder.decode(unwrap(""));
                            Intent intent = new Intent(actionName);
                            emptyString();
                            Parcel.obtain();
                            intent.addCategory(TextDecoder.decode(unwrap("")));
                            emptyString();
                            consume("", "");
                            intent.setType(TextDecoder.decode(unwrap("")));
                            host.startActivityForResult(Intent.createChooser(intent, chooserTitle), 10000);
                        }
                    } else {
                        // Capture into a fresh file exposed through the FileProvider
                        emptyString();
                        consume("", "");
                        String actionName = TextDecoder.decode(unwrap(""));
                        new Intent(actionName);
                        File filesDir = host.getFilesDir();
                        long currentTimeMillis = System.currentTimeMillis();
                        emptyString();
                        consume("", "");
                        // The name is the current millisecond count followed by a decoded suffix,
                        // so a time of 1234 gives "1234" plus that suffix. Two captures in the
                        // same millisecond share a name.
                        String fileName = currentTimeMillis
                                + TextDecoder.decode(unwrap(""));
                        File file = new File(filesDir, fileName);
                        // A missing file gets its parent directories created first, and an
                        // existing file with the same name is deleted so the capture starts from
                        // nothing.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                        } else if (file.exists()) {
                            file.delete();
                        }
                        try {
                            Intent intent = new Intent(actionName);
                            String packageName = host.getPackageName();
                            emptyString();
                            consume("", "");
                            // The authority is the package name plus a decoded suffix.
                            // getUriForFile throws IllegalArgumentException when the file lies
                            // outside the provider's configured paths, and that exception goes to
                            // the catch below.
                            Uri uri = host.captureUri = FileProvider.getUriForFile(host,
                                    packageName
                                    + TextDecoder.decode(unwrap("")),
                                    file);
                            emptyString();
                            SystemClock.uptimeMillis();
                            intent.putExtra(TextDecoder.decode(unwrap("")),
                                    uri);
                            // Request code 11 marks the result as a capture, which the host reads
                            // through captureUri.
                            host.startActivityForResult(intent, 11);
                        } catch (Exception e) {
                            // On any failure the user sees the exception message, and the host's
                            // pending file callbacks are cancelled instead of an intent being
                            // started.
                            AppUtils.showMessage(host, e.getMessage());
                            host.cancelFileCallbacks();
                        }
                    }
                    emptyString();
                    return;
                }
            case 3:
                {
                    // Action 3 closes the host activity without dismissing the dialog first.
                    host.finish();
                    emptyString();
                    return;
                }
            default:
                {
                    AlertDialog dialog = new AlertDialog.Builder(host).create();
                    emptyString();

                    dialog.setMessage(TextDecoder.decode(unwrap("")));
                    emptyString();
                    consume("", "");
                    dialog.setTitle(TextDecoder.decode(unwrap("")));
                    // Back and outside taps can't dismiss the dialog, so the negative button,
                    // handled by a CancelClickListener with code 9, is the only way out.
                    dialog.setCancelable(false);

                    CancelClickListener listener = new CancelClickListener(9);
                    emptyString();
                    consume("", "");
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                 TextDecoder.decode(unwrap("")),
                                 listener);

                    dialog.show();
                    emptyString();
                    return;
                }
        }
    }

    /**
     * This always returns "", and neither this nor consume changes any result.
     */
    public static String emptyString() { return ""; }

    public static void consume(String first, String second) {}

    // Decodes the Base64 payload, takes its second segment and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String unwrap(String s) {
        String res;
        try {
            Resources.getSystem();
            // Invalid Base64 makes decode throw IllegalArgumentException, which is caught so the
            // input is returned as is.
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            System.currentTimeMillis();
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String decodedStr = new String(decoded);
            emptyString();
            consume("", "");
            String[] parts = decodedStr.split("");
            Parcel.obtain();
            // If the split yields fewer than two parts, this throws
            // ArrayIndexOutOfBoundsException, which is caught and the original string is returned.
            res = parts[1];
        } catch (Exception e) {
            emptyString();
            return s;
        }
        Calendar.getInstance();
        emptyString();
        consume("\\'", "\\'");
        emptyString();
        consume("'", "'");
        // Escaped quotes become plain quotes before the later replacements, because each replace
        // works on the previous step's result.
        res = res.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        consume("", "");
        emptyString();
        Looper.getMainLooper();
        res = res.replace("", "\n");
        System.nanoTime();
        emptyString();
        consume("", "");
        emptyString();
        Thread.yield();
        res = res.replace("", "");
        System.nanoTime();
        emptyString();
        return res;
    }
}
