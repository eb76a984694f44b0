/*
 * One process-wide synchronized Hashtable, raw-typed, that every caller reads and writes as the
 * same instance.
 */
package app.listdialog;

import java.util.Hashtable;

// In-memory copy of values the app also keeps in shared preferences (ControlClickListener 12).
public final class StringCache {
    public static Hashtable entries = new Hashtable();
}
