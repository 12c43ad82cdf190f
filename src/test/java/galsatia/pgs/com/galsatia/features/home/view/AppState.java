package galsatia.pgs.com.galsatia.features.home.view;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import network.NetworkMonitor;

/**
 * Robolectric gives each test a fresh Application, files and preferences, but keeps the app's static objects from the
 * previous test of the same JVM: the ORM database (AppDatabase's instance and OrmLite's open helper, still open on the
 * old test's file) and the networks NetworkMonitor has seen. A device starts a process with none of them; so does
 * this, before each test.
 */
public final class AppState {
    private AppState() {}

    public static void reset() {
        if (AppDatabase.Companion.getInstance() != null) {
            OpenHelperManager.releaseHelper();
            AppDatabase.Companion.setInstance(null);
        }
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
        NetworkMonitor.INSTANCE.getNetworkStates().clear();
    }
}
