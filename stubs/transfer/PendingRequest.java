// Stand-in for FileDownloader's internal launch runnable state (LaunchTaskRunnable / DownloadTaskHunter), as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

import app.results.LoadResult;

public abstract class PendingRequest {
    public volatile int status;
    public CacheEntry entry;
    public Object lock;

    public abstract int getId();

    public abstract LoadResult toFailure(Throwable throwable);
}
