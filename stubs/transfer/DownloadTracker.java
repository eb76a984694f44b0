// Stand-in for FileDownloader's internal downloaded-file check (FileDownloadHelper inspect/inflow), as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

public interface DownloadTracker {
    boolean isTracked(CacheEntry entry);

    void untrack(CacheEntry entry);
}
