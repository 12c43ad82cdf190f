/*
 * Drives the offline map download from the home screen's Maps button and checks both the completed
 * path and the cancelled path. startFromHome signs in, opens home, taps Maps and runs the single
 * started service. It keeps the home activity in the static home field so another test can tap
 * Maps again later. regions lists the Mapbox offline regions so a test can compare their count
 * before and after the download. The download task is looked up by the trip id and the
 * "mapOffline" key, so tripId is only meaningful after sign-in has stored the itinerary.
 */
package galsatia.pgs.com.galsatia.features.maps.service;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Notification;
import android.content.Intent;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import com.appex.oliverstravels.R;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's Maps button starts the trip's offline map download: the service asks the server for the map
 * of the trip's region, downloads it and merges it into the offline tile database, showing its progress notification
 * with a Stop action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class OfflineMapsDownloadServiceTest extends ServerTest {

    /** Signs in, taps Maps on the home screen (no map yet: the download starts) and returns the started service. */
    public static MainActivity home;

    /**
     * The null from tapForNextScreen proves that the first Maps tap opened no screen, because no
     * map was downloaded yet. The activity stays in home for a later second tap.
     */
    public static OfflineMapsDownloadService startFromHome() throws InterruptedException {
        Device.start();
        Intent homeIntent = SignIn.signIn("ACME", "ABC123");
        home = HomeScreen.open(homeIntent).get();
        assertNull("no map before its download", HomeScreen.tapForNextScreen(home, "Maps"));
        // Services started by the tap run only when runStartedServices drives them, and exactly
        // one must have started.
        List<android.app.Service> ran = Device.runStartedServices(OfflineMapsDownloadService.class);
        assertEquals(1, ran.size());
        return (OfflineMapsDownloadService) ran.get(0);
    }

    public static long tripId() {
        return Device.db().itineraryDao().queryForAll().get(0).getId();
    }

    /**
     * The list is filled inside the callback and returned after one Screens.waitFor round whose
     * condition is always true. An error from the manager fails the test.
     */
    static List<OfflineRegion> regions() throws InterruptedException {
        List<OfflineRegion> out = new ArrayList<>();
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override public void onList(OfflineRegion[] regions) { out.addAll(Arrays.asList(regions)); }
            @Override public void onError(String error) { throw new AssertionError(error); }
        });
        Screens.waitFor(() -> true);
        return out;
    }

    @Test
    public void downloadsTheTripsRegionAndMergesIt() throws Exception {
        // Counting before sign-in lets the check below expect exactly one new region, whatever
        // regions the runtime already held.
        int before = regions().size();
        OfflineMapsDownloadService service = startFromHome();
        // While the service runs, the foreground notification's text must be the
        // map_download_notification string.
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.map_download_notification), ShadowNotification.class.cast(shadowOf(progress)).getContentText());

        assertTrue("the download completes", Screens.waitFor(() ->
            service.downloadTaskManager.findTask(tripId(), "mapOffline").isComplete()));
        List<OfflineRegion> regions = regions();
        assertEquals(before + 1, regions.size());
        // The newest region is the last one in the list. Its database path must lie under the
        // app's data directory, which is the parent of its files directory.
        String merged = regions.get(regions.size() - 1).getDatabasePath();
        assertTrue(merged, merged.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getParent()));
        // After completion the service must stop itself through stopSelf.
        assertTrue("the service stops when done", Screens.waitFor(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void stopActionCancelsTheDownload() throws Exception {
        OfflineMapsDownloadService service = startFromHome();
        Notification progress = shadowOf(service).getLastForegroundNotification();
        // The notification's first action is Stop. The intent saved in its PendingIntent is
        // delivered straight to onStartCommand as a second start, with startId 2.
        Intent stop = shadowOf(progress.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A cancelled download task reports progress -1.
        assertEquals(-1, service.downloadTaskManager.findTask(tripId(), "mapOffline").getProgress());
    }
}
