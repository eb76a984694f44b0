// Stand-in for a library-internal result registry, as merged into PermissionTask kind 13: compile-level, only the members this app touches.
package app.results;

import java.util.Map;

public abstract class ResultRegistry {
    public Holder holder;
    public Map entries;

    public static class Holder {
        public Object cache;
    }
}
