// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline tile database. This stand-in keeps the tile limit and the regions merged into it;
 * merging checks that the side database file exists and can be read.
 */
public class OfflineManager {
    private static OfflineManager instance;

    private final List<OfflineRegion> regions = new ArrayList<>();
    private long tileCountLimit = 6000;
    private long nextRegionId = 1;

    public interface MergeOfflineRegionsCallback {
        void onMerge(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void setOfflineMapboxTileCountLimit(long limit) {
        this.tileCountLimit = limit;
    }

    public long getOfflineMapboxTileCountLimit() {
        return tileCountLimit;
    }

    /** Answers on the main thread, as the SDK does. */
    public void mergeOfflineRegions(String path, final MergeOfflineRegionsCallback callback) {
        final File file = new File(path);
        final OfflineRegion[] merged;
        final String error;
        synchronized (this) {
            if (!file.exists()) {
                merged = null;
                error = "Secondary database does not exist: " + path;
            } else if (!file.canRead()) {
                merged = null;
                error = "Secondary database is not readable: " + path;
            } else {
                OfflineRegion region = new OfflineRegion(nextRegionId++, file.getAbsolutePath());
                regions.add(region);
                merged = new OfflineRegion[] {region};
                error = null;
            }
        }
        post(() -> {
            if (merged != null) {
                callback.onMerge(merged);
            } else {
                callback.onError(error);
            }
        });
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list;
        synchronized (this) {
            list = regions.toArray(new OfflineRegion[0]);
        }
        post(() -> callback.onList(list));
    }

    private static void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }
}
