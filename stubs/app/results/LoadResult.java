// Stand-in for a library-internal load result (FileDownloader message / cache entry), used by DispatchTask case 16 and PermissionTask kind 13: compile-level, only the members this app touches.
package app.results;

public abstract class LoadResult {
    public int id;
}
