// Stand-in for FileDownloader's internal singleton that hands out the download tracker, as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

public abstract class CacheManager {
    public static CacheManager INSTANCE;

    public abstract DownloadTracker getTracker();
}
