// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.offline;

/** A region of the offline database; this stand-in knows it by id and the file it was merged from. */
public class OfflineRegion {
    private final long id;
    private final String databasePath;

    OfflineRegion(long id, String databasePath) {
        this.id = id;
        this.databasePath = databasePath;
    }

    public long getID() {
        return id;
    }

    public String getDatabasePath() {
        return databasePath;
    }
}
