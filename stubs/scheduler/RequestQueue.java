// Stand-in for FileDownloader's internal task list (FileDownloadList) as merged into DispatchTask: compile-level, only the members this app touches.
package scheduler;

import java.util.ArrayList;

import app.results.LoadResult;
import transfer.CacheEntry;

public abstract class RequestQueue {
    public ArrayList entries;

    public abstract void add(CacheEntry entry);

    public abstract void deliver(CacheEntry entry, LoadResult result);
}
