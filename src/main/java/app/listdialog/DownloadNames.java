/*
 * Shared static tables for download naming, with no logic of their own.
 */
package app.listdialog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Names for the download dialog (PageLoader). cache maps a download URL to the display name to
 * show for it. shortKeys and longKeys are the file-name endings PageLoader looks for in a URL, in
 * order, to cut a name out of it; their entries are not known, so they are empty and PageLoader
 * keeps the tail of the URL.
 */
public final class DownloadNames {
    /**
     * Hashtable synchronizes each call and rejects null keys and values.
     */
    public static Map cache = new Hashtable();
    public static String[] shortKeys = new String[0];
    public static String[] longKeys = new String[0];
}
