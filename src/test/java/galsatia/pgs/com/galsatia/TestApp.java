package galsatia.pgs.com.galsatia;

import android.provider.Settings;
import app.core.GalsatiaApplication;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;
import com.google.firebase.FirebaseApp;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;

/**
 * The host's part of starting the app. On a device the manifest's providers (Firebase, androidx.startup) start their
 * libraries before Application.onCreate; Robolectric creates content providers only after it, so this does those
 * steps first and then
 * runs the real Application (the manifest's App adds nothing to GalsatiaApplication, and is final). Robolectric picks
 * this class by its name ("Test" + the manifest's App).
 */
public class TestApp extends GalsatiaApplication {
    @Override
    public void onCreate() {
        // A device always has a default handler for uncaught exceptions (Crashlytics passes them on to it);
        // the JVM has none, so one that reports them stands in.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
        // Every device has an ANDROID_ID (the app sends it in its User-Agent); Robolectric's settings start empty.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        FirebaseApp.initializeApp(this);
        // Each start of the app on a device is a new process; Robolectric keeps static fields from test to test, so
        // the trip database held in them (AppDatabase, OrmLite's helper) is let go for this Application's files.
        AppDatabase.Companion.setInstance(null);
        OpenHelperManager.setHelper(null);
        network.NetworkMonitor.INSTANCE.getNetworkStates().clear(); // and the networks it has seen
        // So is the event bus: screens of earlier tests that stayed open would answer this test's events.
        forget(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        // androidx.startup's provider starts WorkManager on a device before onCreate; both keep what they started in
        // static fields, which a new process starts without.
        forget(AppInitializer.class, "sInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        super.onCreate();
    }

    private static void forget(Class<?> type, String staticField) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
