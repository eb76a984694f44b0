// Stand-in for a library-internal result cache, as merged into PermissionTask kind 13: compile-level, only the members this app touches.
package app.results;

public interface ResultCache {
    void evict(LoadResult result);
}
