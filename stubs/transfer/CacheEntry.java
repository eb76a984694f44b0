// Stand-in for FileDownloader's internal download model (task path, name, url, priority) as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

public abstract class CacheEntry {
    public String path;
    public boolean isDirectory;
    public String fileName;
    public String url;
    public int priority;

    public abstract int getId();
}
