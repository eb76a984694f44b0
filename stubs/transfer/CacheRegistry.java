// Stand-in for FileDownloader's internal registry holding the task list, as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

import scheduler.RequestQueue;

public final class CacheRegistry {
    public static RequestQueue queue;
}
