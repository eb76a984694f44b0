/*
 * Static helpers used across the browser: file-size text, a device code made from a hash, runtime
 * permission checks, status-bar colouring with matching light or dark icons, the activation
 * dialog, and messages and toasts. Shared state lives in static fields: the CallbackHolder built
 * lazily under lock, and one reused Toast. Labels, permission names, tags and format patterns are
 * obtained by passing a payload through this class's decodeText and then TextDecoder.decodeText.
 * Each step returns its input unchanged when it cannot unpack it.
 */
package app.listdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import androidx.core.content.ContextCompat;
import app.graphics.ColorStateHolder;
import androidx.core.app.ActivityCompat;
import app.webview.PermissionTask;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.webview.CallbackHolder;

public abstract class AppUtils {

    public static SharedPreferences preferences;
    public static final SharedHelper mSharedHelper = new SharedHelper();
    /**
     * Guards the lazy creation in getCallback.
     */
    public static final Object lock = new Object();
    public static CallbackHolder callbackHolder;
    public static int textZoom = 100;
    /**
     * showToast reuses this, so a new message replaces the text of the toast on screen. It keeps
     * the context it was first made with.
     */
    public static Toast mToast;

    /**
     * Picks the bytes, KB, MB or GB range and divides by 1024 per step. For example, 1536 falls in
     * the second range and is formatted as 1536 / 1024 = 1.5. No unit is appended, so callers get
     * only the number.
     */
    public static String formatFileSize(final long fileSize) {
        NumberFormat df = new DecimalFormat(TextDecoder
                .decodeText(decodeText("")));
        // Zero gives an empty string, not a formatted 0.
        if (fileSize == 0) {
            return "";
        }
        if (fileSize < 1024) {
            return df.format((double) fileSize) + "";
        } else if (fileSize < 1024 * 1024) {
            return df.format((double) fileSize / 1024) + "";
        } else if (fileSize < 1024 * 1024 * 1024) {
            return df.format((double) fileSize / (1024 * 1024)) + "";
        } else {
            // Sizes of a GB and above stay in GB, so 5 TB shows as 5120.
            return df.format((double) fileSize / (1024 * 1024 * 1024)) + "";
        }
    }

    /**
     * Creates one shared CallbackHolder under lock, so concurrent first calls get the same
     * instance.
     */
    public static CallbackHolder getCallback() {
        synchronized (lock) {
            if (callbackHolder == null) {
                callbackHolder = new CallbackHolder(23);
            }
            return callbackHolder;
        }
    }

    /**
     * 由系统设置值与序列号的摘要生成 6 位设备码，摘要失败时返回原始值
     *
     * @param activity 用于读取系统设置的 Activity
     */
    public static String getDeviceKey(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        // The named setting and the serial are concatenated; a missing setting contributes the
        // text null.
        String value = Settings.Secure.getString(contentResolver,
                TextDecoder.decodeText(decodeText("")))
                + Build.SERIAL
               ;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("");
            mdTemp.update(value.getBytes());
            byte[] md = mdTemp.digest();
            StringBuilder keyBuilder = new StringBuilder();
            for (byte aMd : md) {
                // Masking with 0xFF maps a negative byte into 0 to 255, and single digits are
                // padded, so every byte gives two hex digits. For example, -1 becomes ff and 10
                // becomes 0a.
                int temp = 0xFF & aMd;
                String t = Integer.toHexString(temp);
                if (t.length() < 2) {
                    keyBuilder.append(0);
                }
                keyBuilder.append(t);

            }
            // The six characters come from the first three digest bytes.
            return keyBuilder.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }



    /**
     * Runs only above Lollipop. When any of the four permissions is missing, all four are
     * requested together with request code 1, including those already granted.
     */
    public static void checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            final String firstPermission = TextDecoder
                    .decodeText(decodeText(""));
            int firstResult = ContextCompat.checkSelfPermission(activity, firstPermission);
            final String secondPermission = TextDecoder
                    .decodeText(decodeText(""));
            final String thirdPermission = TextDecoder
                    .decodeText(decodeText(""));
            final String fourthPermission = TextDecoder
                    .decodeText(decodeText(""));

            if (firstResult != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{thirdPermission,
                        secondPermission,
                        firstPermission,
                        fourthPermission}, 1);
            }
        }
    }

    /**
     * Stops at the first denial. Null or empty names are skipped, so a null context or an array
     * holding only such names gives false. Otherwise the result is true only when every checked
     * permission is granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        boolean result = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission == null || "".equals(permission)) {
                    continue;
                }
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                String logLine = permission + ":" + result;
                // Each checked permission is logged with its result.
                Log.i(TextDecoder.decodeText(decodeText("")), logLine);
                if (!result) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Tells callback whether every permission was already granted. On the first missing one it
     * requests the whole set and reports false at once, without waiting for the user's answer.
     * Below Marshmallow it reports true, because permissions are granted at install there.
     */
    public static void requestPermissions(Activity activity, final CallbackHolder callback, String... permissions) {
        // A null activity returns without calling callback, so the caller hears nothing.
        if (activity == null) {
            return;
        }
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                    break;
                }
            }
        }
        callback.set(result);
    }

    /**
     * 设置状态栏颜色，并根据颜色亮度切换状态栏文字的深浅
     *
     * @param activity 目标 Activity
     * @param color    状态栏颜色
     */
    public static void applyStatusBarColor(Activity activity, int color) {

        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when translucent status is cleared and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        final ThreadLocal<double[]> states = ColorStateHolder.states;
        double[] xyz = states.get();
        if (xyz == null) {
            xyz = new double[3];
            states.set(xyz);
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (xyz.length != 3) {
            throw new IllegalArgumentException(TextDecoder.decodeText(decodeText("")));
        }
        // Channels are scaled to 0 to 1 and linearised with the sRGB transfer curve: divided by
        // 12.92 up to 0.04045, raised to the power 2.4 above it.
        double var_R = (r / 255.0);
        double var_G = (g / 255.0);
        double var_B = (b / 255.0);

        if (var_R > 0.04045) {
            var_R = Math.pow(((var_R + 0.055) / 1.055), 2.4);
        } else {
            var_R = var_R / 12.92;
        }
        if (var_G > 0.04045) {
            var_G = Math.pow(((var_G + 0.055) / 1.055), 2.4);
        } else {
            var_G = var_G / 12.92;
        }
        if (var_B > 0.04045) {
            var_B = Math.pow(((var_B + 0.055) / 1.055), 2.4);
        } else {
            var_B = var_B / 12.92;
        }
        // Converts linear RGB to CIE XYZ with the sRGB D65 matrix, scaled to 0 to 100. Only Y, the
        // luminance, is used below.
        xyz[0] = (var_B * 0.1805 + (var_G * 0.3576 + var_R * 0.4124)) * 100;
        xyz[1] = (var_B * 0.0722 + (var_G * 0.7152 + var_R * 0.2126)) * 100;
        xyz[2] = (var_B * 0.9505 + (var_G * 0.1192 + var_R * 0.0193)) * 100;
        // Y of 50 or more counts as light and requests dark status-bar icons. For example, white
        // gives Y 100 and dark icons, while pure red gives 0.2126 * 100 = 21.26 and light icons.
        // Either call replaces all other system UI visibility flags.
        if ((xyz[1] / 100) >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Builds the activation dialog: a title, the device code from getDeviceKey in a read-only
     * field that acts on tap, and an input field. OK passes both fields and n to
     * ListDialogClickHandler; cancel goes to ActionClickListener kind 4.
     */
    public static void showInputDialog(final BrowserActivity activity, final String title, final String n) {
        final LinearLayout view = new LinearLayout(activity);
        TextView textView = new TextView(activity);
        final String titleSuffix = TextDecoder.decodeText(decodeText(""));
        textView.setText(title.concat(titleSuffix));
        view.addView(textView);
        TextView textView2 = new TextView(activity);
        final String deviceKeyLabel = TextDecoder.decodeText(decodeText(""));
        textView2.setText(deviceKeyLabel);
        view.addView(textView2);
        final EditText editText = new EditText(activity);
        editText.setText(getDeviceKey(activity));
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // TYPE_NULL and the removed key listener block editing, while selection stays enabled so
        // the code can still be copied.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);
        editText.setTextIsSelectable(true);
        editText.setOnClickListener(new ActionClickListener2(activity, editText, 1));
        view.addView(editText);
        TextView textView3 = new TextView(activity);
        final String inputLabel = TextDecoder.decodeText(decodeText(""));
        textView3.setText(inputLabel);
        view.addView(textView3);

        final EditText editText2 = new EditText(activity);
        editText2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(editText2);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(10, 10, 10, 10);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        final String dialogTitle = TextDecoder.decodeText(decodeText(""));
        alertDialog.setTitle(dialogTitle);
        alertDialog.setView(view);
        final String ok = TextDecoder.decodeText(decodeText(""));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok,
                new ListDialogClickHandler(editText2, activity, editText, n));
        final String cancel = TextDecoder.decodeText(decodeText(""));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel,

                new ActionClickListener(activity, 4));

        // Outside touches cannot close it, and BackKeyListener stops the back key, so one of the
        // two buttons must be pressed.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new BackKeyListener(1));
        alertDialog.show();
    }

    /**
     * Posts PermissionTask kind 7 to the UI thread, so worker threads such as ImageSaveTask can
     * call this.
     */
    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new PermissionTask(activity, message, 7, false));
    }

    public static void showToast(final Context context, final String message) {
        try {
            if (mToast != null) {
                mToast.setText(message);
            } else {
                mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            mToast.show();
        } catch (Exception e) {
            // A thread without a looper cannot show a toast: the main thread shows it.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * Same shape as TextDecoder.decodeText: Base64-decode, take the second element of a split,
     * then unescape. Any exception returns text unchanged, so the caller's second decode step
     * receives the raw payload.
     */
    public static String decodeText(final String text) {
        try {
            String decoded = new String(Base64.decode(text, Base64.DEFAULT));
            String[] temporary = (decoded).split("");
            String result = temporary[1];
            return result
                    .replace("\\'", "'")
                    .replace("", "\n")
                    .replace("", "");
        } catch (Exception e) {
            return text;
        }

    }

}
