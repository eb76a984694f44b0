/*
 * Holds static build-time flags and strings plus two file helpers. saveBase64 writes the payload
 * of a data URL to disk, and mimeTypeOf maps a file's extension to a MIME type.
 */
package app.config;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's build-time settings, read by the web clients, chrome clients and controllers of both
 * web views. Nothing in the app assigns them. Every String is "" when unset, never null, because
 * callers call equals/split on them.
 */
public final class AppConfig {
    // Image menu on long press. When false, a long press on an image is eaten and no menu appears.
    public static boolean imageMenuEnabled = true;
    // Orientation to restore after a custom view; compared with equals.
    public static String orientation = "";
    // When true, custom (full-screen) views are refused and the page plays them inline.
    public static boolean inlineVideo;
    // When true, the activity's popupWindow is shown under the header while a custom view shows.
    public static boolean showPopup;
    // Full-screen state applied when a custom view is hidden.
    public static boolean fullscreen;
    // User agent for both web views; "" keeps the default one.
    public static String userAgent = "";
    public static boolean cacheEnabled;
    public static int mode;
    // Script run when a page finishes; "" runs none.
    public static String injectedScript = "";
    // When false, the default page-finished script is injected.
    public static boolean skipDefaultScript;
    public static boolean appendExtraScript;
    // Comma-separated hosts kept in the app; "" keeps every allowed URL in the app.
    public static String listedHosts = "";
    // "" samples the status-bar colour from the page.
    public static String faviconUrl = "";
    public static boolean enabled;
    // Address of the update description that UpdateChecker fetches; "" when no update check is set.
    public static String updateUrl = "";

    // Writes the Base64 body of a data URL (the part after the comma, or the whole text when it has
    // none) to the file at path.
    public static void saveBase64(String data, String path) throws IOException {
        // The first comma is used, so for data:image/png;base64,AAAA only AAAA is decoded.
        String body = data.contains(",") ? data.substring(data.indexOf(",") + 1) : data;
        // Malformed Base64 throws IllegalArgumentException before the file is opened, so no file
        // is created in that case.
        byte[] bytes = Base64.decode(body, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(path);
        // The finally closes the stream even when write fails, which leaves a partial file at
        // path.
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    // MIME type from the file's extension, "*/*" when it is unknown.
    public static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // Lowercasing lets IMG.JPG match the jpg mapping.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type == null ? "*/*" : type;
    }
}
