// Stand-in for FileDownloader's internal path utilities (FileDownloadUtils), as merged into DispatchTask: compile-level, only the members this app touches.
package crypto;

import java.io.File;

public final class CryptoUtil {
    public static int mode;

    public static String joinPath(String directory, String fileName) {
        return directory + File.separator + fileName;
    }
}
