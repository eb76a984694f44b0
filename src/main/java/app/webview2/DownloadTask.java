/*
 * Saves the payload of a data URL handed over from a page as a file in local storage.
 * JsBridge.down builds the task with mode 0 and runs it on the UI thread. run first computes all
 * its text values through decodeString and TextDecoder.decodeText. It then checks storage
 * permission and, if no name was given, builds one from the URL's MIME type. It cuts the payload
 * after the first comma, keeps the target path inside saveDir, writes through
 * AppConfig.saveBase64, may rename the file by detected type, and reports the result with a toast
 * and SavedFileHandler.onFileSaved.
 */
package app.webview2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.core.R;
import app.browser.TextDecoder;
import androidx.core.content.ContextCompat;
import app.config.AppConfig;
import app.files.SavedFileHandler;
import app.filetype.FileTypeDetector;
import app.listdialog.AppUtils;
import androidx.core.app.ActivityCompat;

// Writes data-URL content passed from the page to a file in local storage
public final class DownloadTask implements Runnable {

    /**
     * Selects a branch of the switch in run, but both branches perform identical steps, so every
     * value gives the same outcome.
     */
    public final int mode;
    public final Activity activity;
    /**
     * An empty name makes run generate one from the URL's MIME type; a non-empty name must contain
     * a dot or it is rejected.
     */
    public final String fileName;
    /**
     * Read as a data URL: the MIME type is the text between the first ':' and the first ';', and
     * the Base64 payload is everything after the first ','.
     */
    public final String url;

    public DownloadTask(Activity activity, String fileName, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    public static String marker() {
        return "";
    }

    public static void noop(String first, String second) {}

    /**
     * Canonical paths resolve '..' segments and symlinks before comparing, so a name like '../x'
     * that leaves baseDir is rejected. The trailing separator keeps a sibling such as '/a/dl2/f'
     * from matching the base '/a/dl'. An IOException propagates to run's catch, which shows a
     * toast.
     */
    private static boolean isInside(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    // Decodes a Base64 value and returns the part after the separator, or the input if that fails
    public static String decodeString(String encoded) {
        String payload;
        try {
            Locale.getDefault();
            // Invalid Base64 throws IllegalArgumentException, and a decoded string with fewer than
            // two parts makes parts[1] throw; both land in the catch and the input comes back
            // unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            Collections.emptySet();
            String decoded = new String(bytes);
            marker();
            String[] parts = decoded.split("");
            Runtime.getRuntime();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        TimeUnit.values();
        marker();
        noop("\\'", "\\'");
        marker();
        Collections.emptySet();
        String result = payload.replace("\\'", "'");
        Resources.getSystem();
        marker();
        noop("", "");
        marker();
        noop("\n", "\n");
        result = result.replace("", "\n");
        marker();
        System.nanoTime();
        marker();
        noop("", "");
        result = result.replace("", "");
        Collections.emptyList();
        marker();
        return result;
    }

    @Override
    public final void run() {
        marker();
        System.currentTimeMillis();
        // All values are computed once before the switch so both branches share them; each passes
        // through decodeString and then TextDecoder.decodeText.
        String savePath = TextDecoder.decodeText(decodeString(""));
        marker();
        Thread.currentThread();
        String saveDir = TextDecoder.decodeText(decodeString(""));
        marker();
        noop("", "");
        String outOfMemoryMessage = TextDecoder.decodeText(decodeString(""));
        marker();
        noop("", "");
        String namePrefix = TextDecoder.decodeText(decodeString(""));
        marker();
        String alphabet = TextDecoder.decodeText(decodeString(""));
        marker();
        Executors.defaultThreadFactory();
        marker();
        noop(";", ";");
        String url = this.url;
        marker();
        marker();
        String invalidNameMessage = TextDecoder.decodeText(decodeString(""));
        marker();
        noop("", "");
        String fileName = this.fileName;
        marker();
        SystemClock.uptimeMillis();
        String requestedPermission = TextDecoder.decodeText(decodeString(""));
        Activity activity = this.activity;
        marker();
        ViewConfiguration.getLongPressTimeout();
        String checkedPermission = TextDecoder.decodeText(decodeString(""));
        marker();
        noop(",", ",");
        marker();
        Collections.emptySet();
        String placeholderSuffix = TextDecoder.decodeText(decodeString(""));
        switch (mode) {
            case 0: {
                save: {
                    try {
                        // Runs for API 22 and up when checkedPermission is not granted (0 is
                        // PERMISSION_GRANTED). The request does not block, and its answer arrives
                        // later, so this run continues with whatever checkStoragePermission
                        // reports now.
                        if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(activity, checkedPermission) != 0) {
                            ActivityCompat.requestPermissions(activity, new String[]{requestedPermission, checkedPermission}, 1);
                        }
                        // The cast throws ClassCastException for any other Activity type; the
                        // outer catch turns that into a toast.
                        if (((BrowserActivity) activity).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // Example: for 'data:image/png;base64,iVBOR' this gives
                                // 'image/png'. A URL without ';' makes substring throw, which ends
                                // in the catch's toast.
                                String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                // MimeTypeMap returns null for a MIME type it does not know; break
                                // save skips straight to the return after the block.
                                if (extension == null) {
                                    AppUtils.showToast(activity, invalidNameMessage);
                                    break save;
                                }
                                StringBuilder prefix = new StringBuilder();
                                Random rand = new Random();
                                StringBuilder suffix = new StringBuilder(4);
                                // nextInt(36) yields indexes 0 to 35, so alphabet needs at least
                                // 36 characters or charAt throws into the catch. The name becomes
                                // namePrefix, four random characters, a dot and the extension,
                                // such as namePrefix + 'k3z0' + '.png'.
                                for (int i = 0; i < 4; i++) {
                                    suffix.append(alphabet.charAt(rand.nextInt(36)));
                                }
                                fileName = prefix.append(new StringBuilder(namePrefix).append(suffix).toString())
                                        .append(".").append(extension).toString();
                            }
                            if (!fileName.contains(".")) {
                                AppUtils.showToast(activity, invalidNameMessage);
                            } else {
                                // Keeps only the text after the first comma. OutOfMemoryError is
                                // an Error, not an Exception, so it needs this separate catch to
                                // reach a toast instead of escaping run.
                                if (url.contains(",")) {
                                    try {
                                        url = url.substring(url.indexOf(",") + 1);
                                    } catch (OutOfMemoryError oom) {
                                        AppUtils.showToast(activity, outOfMemoryMessage);
                                        break save;
                                    }
                                }
                                // Creates the directory with any missing parents before the file
                                // is written.
                                File dir = new File(saveDir);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // The path is plain concatenation, so a fileName holding '../'
                                // could point outside; the isInside check on the next lines
                                // catches that before anything is written.
                                String path = savePath + fileName;
                                if (!isInside(saveDir, path)) {
                                    AppUtils.showToast(activity, invalidNameMessage);
                                    break save;
                                }
                                AppConfig.saveBase64(url, path);
                                // String.replace swaps every occurrence of placeholderSuffix in
                                // the path, not only the one at the end. path is then set to the
                                // new name so the toast and handler see it.
                                if (path.endsWith(placeholderSuffix)) {
                                    String renamed = path.replace(placeholderSuffix, "." + FileTypeDetector.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                // R.string.f_dwn is used as a format string with the final path as
                                // its single argument.
                                AppUtils.showToast(activity, String.format(activity.getString(R.string.f_dwn), path));
                                SavedFileHandler.onFileSaved(activity, new File(path));
                            }
                        }
                    } catch (Exception ex) {
                        marker();
                        SystemClock.elapsedRealtime();
                        AppUtils.showToast(activity, TextDecoder.decodeText(decodeString("")));
                    }
                }
                marker();
                return;
            }
            // Performs exactly the same steps as case 0, so any change to one branch must be
            // repeated in the other.
            default: {
                save: {
                    try {
                        if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(activity, checkedPermission) != 0) {
                            ActivityCompat.requestPermissions(activity, new String[]{requestedPermission, checkedPermission}, 1);
                        }
                        if (((BrowserActivity) activity).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    AppUtils.showToast(activity, invalidNameMessage);
                                    break save;
                                }
                                StringBuilder prefix = new StringBuilder();
                                Random rand = new Random();
                                StringBuilder suffix = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    suffix.append(alphabet.charAt(rand.nextInt(36)));
                                }
                                fileName = prefix.append(new StringBuilder(namePrefix).append(suffix).toString())
                                        .append(".").append(extension).toString();
                            }
                            if (!fileName.contains(".")) {
                                AppUtils.showToast(activity, invalidNameMessage);
                            } else {
                                if (url.contains(",")) {
                                    try {
                                        url = url.substring(url.indexOf(",") + 1);
                                    } catch (OutOfMemoryError oom) {
                                        AppUtils.showToast(activity, outOfMemoryMessage);
                                        break save;
                                    }
                                }
                                File dir = new File(saveDir);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                String path = savePath + fileName;
                                if (!isInside(saveDir, path)) {
                                    AppUtils.showToast(activity, invalidNameMessage);
                                    break save;
                                }
                                AppConfig.saveBase64(url, path);
                                if (path.endsWith(placeholderSuffix)) {
                                    String renamed = path.replace(placeholderSuffix, "." + FileTypeDetector.detectExtension(new File(path)));
                                    new File(path).renameTo(new File(renamed));
                                    path = renamed;
                                }
                                AppUtils.showToast(activity, String.format(activity.getString(R.string.f_dwn), path));
                                SavedFileHandler.onFileSaved(activity, new File(path));
                            }
                        }
                    } catch (Exception ex) {
                        marker();
                        noop("", "");
                        AppUtils.showToast(activity, TextDecoder.decodeText(decodeString("")));
                    }
                }
                marker();
                return;
            }
        }
    }
}
