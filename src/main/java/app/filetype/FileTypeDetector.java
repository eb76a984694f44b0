/*
 * Sniffs a file's leading bytes with URLConnection, then maps the resulting MIME type back to an
 * extension through the platform MimeTypeMap.
 */
package app.filetype;

import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

// Finds a file extension for a saved file from the first bytes of its content.
public final class FileTypeDetector {
    // Extension without the dot; "bin" (unknown binary data) when the content is not recognised.
    public static String detectExtension(File file) {
        String extension = null;
        // Every failure, including a missing or unreadable file, is swallowed, so the caller gets
        // bin instead of an exception.
        try {
            // guessContentTypeFromStream needs mark/reset to peek at the header, and
            // BufferedInputStream supports it.
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                String type = URLConnection.guessContentTypeFromStream(in);
                if (type != null) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                }
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
        }
        return extension == null ? "bin" : extension;
    }
}
