// Stand-in for FileDownloader's internal log and duplicate-task helpers (FileDownloadLog, FileDownloadHelper), as merged into DispatchTask: compile-level, only the members this app touches.
package common;

public final class AppConfig {
    public static void log(Object source, String format, Object... args) {
    }

    public static boolean isDuplicate(int id, String path, boolean forceReDownload, boolean flag) {
        return false;
    }
}
