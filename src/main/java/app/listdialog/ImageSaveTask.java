/*
 * Carries out one image-menu choice off the UI thread. It passes through or fetches the image as a
 * data URL, then either hands it to DownloadTask on the UI thread or copies text to the clipboard.
 * Network and encoding work stays on the task's thread. Every UI effect, including errors shown
 * through AppUtils.showMessage, is posted back to the activity.
 */
package app.listdialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.webview2.DownloadTask;

/**
 * Image menu action, run on its own thread. The item order follows the menu: which 0 saves the
 * image, 1 copies its address, 2 copies its data. The image is taken as a data: URL; an http(s)
 * image is fetched and turned into one. Saving goes through DownloadTask, so the image lands in
 * the same folder, with the same naming and "saved" toast, as data the page saves itself; mode is
 * handed on to it (0 system web view, 1 X5).
 */
public final class ImageSaveTask implements Runnable {
    public final String imgUrl;
    public final Activity activity;
    public final int which;
    public final int mode;

    public ImageSaveTask(String imgUrl, Activity activity, int which, int mode) {
        this.imgUrl = imgUrl;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    // The image as a data: URL: returned as it is when it already is one, otherwise fetched.
    public static String toDataUrl(String imgUrl) throws Exception {
        if (imgUrl.startsWith("data:")) {
            return imgUrl;
        }
        URLConnection connection = new URL(imgUrl).openConnection();
        // The cast expects http or https. Another scheme throws ClassCastException, which run
        // catches and shows as a message.
        InputStream in = ((HttpURLConnection) connection).getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // The server's type is used first. Without one, the type is guessed from the URL path,
        // then falls back to application/octet-stream. Parameters are cut, so image/png; charset=x
        // becomes image/png.
        String type = connection.getContentType();
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(new URL(imgUrl).getPath());
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        if (type.contains(";")) {
            type = type.substring(0, type.indexOf(";"));
        }
        // NO_WRAP keeps the Base64 on one line, as a data URL needs.
        return "data:" + type.trim() + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public final void run() {
        final Activity activity = this.activity;
        try {
            switch (this.which) {
                case 0:
                    // Only the fetch runs here; the save itself is posted to the UI thread.
                    activity.runOnUiThread(new DownloadTask(activity, "", toDataUrl(this.imgUrl), this.mode));
                    break;
                case 1:
                    copy(activity, this.imgUrl);
                    break;
                // Any which other than 0 and 1 copies the data URL.
                default:
                    copy(activity, toDataUrl(this.imgUrl));
                    break;
            }
        } catch (Exception e) {
            // Fetch and copy errors reach the user as their exception text.
            AppUtils.showMessage(activity, e.toString());
        }
    }

    private static void copy(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text serves as both the label and the content of the clip.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text));
            }
        });
    }
}
