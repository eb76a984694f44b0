/*
 * Works in one of two modes. In mode 0 it checks storage permission, turns a URL into a short
 * display name and shows a dialog whose buttons are handled by DialogClickHandler and
 * CancelClickListener. In mode 1 it calls a Callable and posts the result to a Handler, wrapped in
 * a PermissionTask for a Consumer. The display name comes from a cache in DownloadNames when one
 * is present. Otherwise it is cut from the URL at the first known key, with an MD5 hash standing
 * in for query text, then trimmed in length.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.browser.core.R;
import app.listdialog.DownloadNames;
import java.util.concurrent.Callable;
import androidx.core.util.Consumer;
import app.webview.PermissionTask;

/**
 * Runnable with two modes. Mode 0 derives a short file name from the URL and shows a confirmation
 * dialog. Mode 1 runs a Callable and posts its result through a Handler. In mode 1, owner
 * must be a Handler, activity a Callable and url a Consumer of the result.
 */
public final class PageLoader implements Runnable {
    /**
     * Fixed by the constructor: the three-argument one sets 0 and the no-argument one sets 1.
     */
    public final int mode;
    /**
     * In mode 0, the BrowserActivity whose permission check gates the dialog. In mode 1, the
     * Handler that receives the result.
     */
    public Object owner;
    /**
     * In mode 0, the Activity that hosts the dialog. DialogClickHandler also casts it to
     * BrowserActivity, so it must be one. In mode 1, the Callable to run.
     */
    public Object activity;
    /**
     * In mode 0, the URL. run shortens a local copy, so DialogClickHandler still reads the full
     * address. In mode 1, the Consumer of the result.
     */
    public Object url;

    /**
     * Leaves owner, activity and url null, so all three must be assigned before run is called.
     */
    public PageLoader() {
        this.mode = 1;
        marker();
    }

    public PageLoader(BrowserActivity browserActivity, Activity activity, String url) {
        this.mode = 0;
        this.owner = browserActivity;
        this.activity = activity;
        this.url = url;
        marker();
    }

    public static String marker() {
        return "wr7qkch7wy5munfbowpx1";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String text;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            TimeUnit.values();
            text = new String(bytes);
            marker();
            logCheck("\uE7C8aĕ", "\uE7C8aĕ");
            // The separator is matched literally. Input without it throws on parts[1] and comes
            // back unchanged.
            String[] parts = text.split("\uE7C8aĕ");
            System.currentTimeMillis();
            text = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        Parcel.obtain();
        marker();
        marker();
        String unquoted = text.replace("\\'", "'");
        Resources.getSystem();
        marker();
        logCheck("\\n", "\\n");
        marker();
        logCheck("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        logCheck("\\r", "\\r");
        marker();
        System.nanoTime();
        String result = withNewlines.replace("\\r", "");
        System.currentTimeMillis();
        marker();
        return result;
    }

    // No-op.
    public static void logCheck(String first, String second) {}

    @Override
    public final void run() {
        Object result;
        switch (mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) owner;
                // Without storage permission nothing is shown.
                if (browserActivity.checkStoragePermission()) {
                    String fileName = (String) url;
                    marker();
                    Executors.defaultThreadFactory();
                    // The decoded token is the first key looked for in the lowercased URL.
                    String token = TextDecoder.decodeText(decodeText("w7zHmMSB7p+IYcSVeDVidW40akVrOGVVWmNTRExtRndhOGVVWmNTRHg1akR2TVNU7p+IYcSVxatixIM="));
                    marker();
                    logCheck("/", "/");
                    String hash = null;
                    boolean found = false;
                    // Derive a short display name from the URL, unless a cached one exists.
                    try {
                        // A cached name is used as is; otherwise one is derived. A URL without a
                        // slash makes lastIndexOf return -1, the substring throws, and the outer
                        // catch leaves fileName as the full URL.
                        if (DownloadNames.cache == null || !DownloadNames.cache.containsKey(fileName)) {
                            String substring = fileName.substring(fileName.lastIndexOf("/"));
                            byte[] bytes = fileName.getBytes();
                            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                            try {
                                marker();
                                logCheck("MD5", "MD5");
                                Collections.emptySet();
                                // The hash serves as a name when the cut segment still holds query
                                // characters. If MD5 is unavailable, the exception is swallowed
                                // and hash stays null.
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                SystemClock.elapsedRealtime();
                                instance.update(bytes);
                                byte[] digest = instance.digest();
                                int length = digest.length;
                                char[] hexChars = new char[length * 2];
                                int i = 0;
                                for (int i2 = 0; i2 < length; i2++) {
                                    byte b = digest[i2];
                                    int next = i + 1;
                                    // Each byte gives two lowercase hex digits, high nibble first.
                                    // The byte is sign-extended, so the mask matters: 0xAB is -85,
                                    // -85 >>> 4 is 0x0FFFFFFA, and & 15 gives 10, digit a, while b
                                    // & 15 gives 11, digit b.
                                    hexChars[i] = hexDigits[(b >>> 4) & 15];
                                    i = next + 1;
                                    hexChars[next] = hexDigits[b & 15];
                                }
                                hash = new String(hexChars);
                            } catch (Exception ignored) {
                            }
                            found = fileName.toLowerCase().contains(token);
                            marker();
                            logCheck("&", "&");
                            marker();
                            Executors.defaultThreadFactory();
                            try {
                                if (found) {
                                    String lowerCase = fileName.toLowerCase();
                                    // The name runs from the original URL's last slash to the end
                                    // of the token's first occurrence, taken from the lowercased
                                    // URL, so a matched name is lower case. If that slash lies
                                    // past the token's end, substring throws and the inner catch
                                    // keeps the full URL.
                                    substring = (lowerCase.substring(0, lowerCase.indexOf(token)) + token).substring(fileName.lastIndexOf("/"));
                                    // A name still holding = or & came from a query, so it becomes
                                    // the hash plus the key. With key xyz and URL h/get?f=xyz, the
                                    // segment /get?f=xyz becomes the 32 hex digits followed by
                                    // xyz.
                                    if (substring.contains("=") || substring.contains("&")) {
                                        substring = hash + token;
                                    }
                                    found = true;
                                }
                                if (!found) {
                                    int i4 = 0;
                                    while (true) {
                                        // Only the first five shortKeys entries are tried, in
                                        // order. The first one the URL contains wins and sets
                                        // found, which skips the longKeys search.
                                        String[] shortKeys = DownloadNames.shortKeys;
                                        if (i4 >= 5) {
                                            break;
                                        }
                                        String lowerCase2 = fileName.toLowerCase();
                                        if (lowerCase2.contains(shortKeys[i4])) {
                                            String prefix = lowerCase2.substring(0, lowerCase2.indexOf(shortKeys[i4])) + shortKeys[i4];
                                            substring = prefix.substring(fileName.lastIndexOf("/"));
                                            if (substring.contains("=") || substring.contains("&")) {
                                                substring = hash + shortKeys[i4];
                                            }
                                            found = true;
                                            break;
                                        } else {
                                            i4++;
                                        }
                                    }
                                }
                                if (!found) {
                                    int i5 = 0;
                                    while (true) {
                                        String[] longKeys = DownloadNames.longKeys;
                                        // Next the first 18 longKeys entries are tried with the
                                        // same rules. If none match, substring keeps the last path
                                        // segment with its leading slash.
                                        if (i5 >= 18) {
                                            break;
                                        }
                                        String lowerCase3 = fileName.toLowerCase();
                                        if (lowerCase3.contains(longKeys[i5])) {
                                            String prefix2 = lowerCase3.substring(0, lowerCase3.indexOf(longKeys[i5])) + longKeys[i5];
                                            substring = prefix2.substring(fileName.lastIndexOf("/"));
                                            if (substring.contains("=") || substring.contains("&")) {
                                                substring = hash + longKeys[i5];
                                            }
                                            break;
                                        } else {
                                            i5++;
                                        }
                                    }
                                }
                                // Keeping the last 30 characters preserves the ending. Removing
                                // slashes then turns /movie.mp4 into movie.mp4.
                                if (substring.length() > 30) {
                                    substring = substring.substring(substring.length() - 30);
                                }
                                marker();
                                Looper.getMainLooper();
                                fileName = substring.replace("/", "");
                            } catch (Exception ignored) {
                            }
                        } else {
                            fileName = (String) DownloadNames.cache.get(fileName);
                        }
                    } catch (Exception ignored) {
                    }
                    // Derived names are at most 30 characters long, so only a cached name or the
                    // untouched URL can exceed 40 here. Such a name becomes two dots plus its last
                    // 40 characters, 42 in all.
                    if (fileName.length() > 40) {
                        marker();
                        logCheck("..", "..");
                        fileName = ".." + fileName.substring(fileName.length() - 40);
                    }
                    Activity host = (Activity) activity;
                    MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(host, R.style.MessageDialog);
                    // Every dialog field is reset before the window is sized. This height is
                    // overwritten with WRAP_CONTENT inside the try.
                    messageDialogBuilder.width = 0;
                    messageDialogBuilder.height = 300;
                    messageDialogBuilder.message = null;
                    messageDialogBuilder.title = null;
                    messageDialogBuilder.positiveText = null;
                    messageDialogBuilder.negativeText = null;
                    messageDialogBuilder.positiveListener = null;
                    messageDialogBuilder.negativeListener = null;
                    try {
                        messageDialogBuilder.activity = host;
                        host.getResources();
                        Window window = messageDialogBuilder.getWindow();
                        messageDialogBuilder.width = host.getResources().getDimensionPixelSize(R.dimen.dialog_width);
                        // The width comes from a dimension resource.
                        messageDialogBuilder.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = messageDialogBuilder.width;
                        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                        // The setCancelable(false) after the try comes last, so back presses and
                        // outside touches don't cancel the dialog.
                        messageDialogBuilder.setCanceledOnTouchOutside(true);
                        messageDialogBuilder.setCancelable(true);
                    } catch (Exception e) {
                        // A failure while sizing the window is reported, but the dialog is still
                        // filled in and shown.
                        MessageDialogBuilder.showError(host, e.getLocalizedMessage());
                    }
                    messageDialogBuilder.message = browserActivity.getString(R.string.download_message);
                    messageDialogBuilder.setCancelable(false);
                    // The download_title string must contain a format specifier that takes the
                    // shortened name.
                    messageDialogBuilder.title = String.format(host.getString(R.string.download_title), fileName);
                    String positiveText = host.getString(R.string.btn_ok);
                    // The positive button gets this loader, from which DialogClickHandler reads
                    // activity and url.
                    DialogClickHandler dialogClickHandler = new DialogClickHandler(0, this);
                    messageDialogBuilder.positiveText = positiveText;
                    messageDialogBuilder.positiveListener = dialogClickHandler;
                    String negativeText = host.getString(R.string.canc_btn);
                    CancelClickListener cancelClickListener = new CancelClickListener(2);
                    messageDialogBuilder.negativeText = negativeText;
                    messageDialogBuilder.negativeListener = cancelClickListener;
                    messageDialogBuilder.show();
                }
                marker();
                return;
            default:
                try {
                    // Any exception from the Callable is absorbed, and the Consumer receives null
                    // instead.
                    result = ((Callable) activity).call();
                } catch (Exception e) {
                    result = null;
                }
                // The result is delivered through the owner Handler's queue, wrapped for the
                // Consumer.
                PermissionTask task = new PermissionTask((Consumer) url, result, 15, false);
                ((Handler) owner).post(task);
                marker();
                return;
        }
    }
}
