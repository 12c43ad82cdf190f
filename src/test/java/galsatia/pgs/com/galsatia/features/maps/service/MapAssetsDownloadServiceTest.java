/*
 * Checks that signing in starts exactly one map-assets download service, and that the itinerary's
 * location document and each listed POI's photo end up on disk with content. The trip id is read
 * from the itinerary table that sign-in filled, then the asset table is polled until the expected
 * files appear.
 */
package galsatia.pgs.com.galsatia.features.maps.service;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.model.assets.Asset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map-assets download the sign-in starts stores the locations' documents and the POIs' photos for offline use. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class MapAssetsDownloadServiceTest extends ServerTest {

    /**
     * True only when the number of this itinerary's assets of the given type that have a non-empty
     * local file equals count exactly. For example, two stored documents against a count of 1
     * gives false. A null list also gives false, so polling keeps waiting.
     */
    private static boolean downloaded(long tripId, String type, int count) {
        List<Asset> assets = Device.db().assetDao().getByItineraryAndType(tripId, type);
        if (assets == null) return false;
        int stored = 0;
        for (Asset a : assets) if (a.getLocalPath() != null && new File(a.getLocalPath()).length() > 0) stored++;
        return stored == count;
    }

    @Test
    public void storesLocationDocumentsAndPoiPhotos() throws Exception {
        Device.start();
        SignIn.signIn("ACME", "ABC123");
        // The first itinerary row is the one sign-in just stored, and its id keys the asset
        // queries below.
        long tripId = Device.db().itineraryDao().queryForAll().get(0).getId();
        assertEquals(1, Device.runStartedServices(MapAssetsDownloadService.class).size());
        assertTrue("the Lisbon guide", Screens.waitFor(() -> downloaded(tripId, "LOCATION_DOCS", 1)));
        for (int poi : new int[] {7001, 7002}) {
            // waitFor retries the lambda, so a photo row that has no path yet, or an empty file
            // (File.length is 0 for a missing file), only means another poll.
            assertTrue("the photo of POI " + poi, Screens.waitFor(() -> {
                Asset photo = Device.db().assetDao().getByPoiId(poi);
                return photo.getLocalPath() != null && new File(photo.getLocalPath()).length() > 0;
            }));
        }
    }
}
