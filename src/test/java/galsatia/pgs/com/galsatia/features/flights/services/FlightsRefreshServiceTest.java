/*
 * Verifies the flights refresh from a wiped starting point. After sign-in, the trip's stored
 * flights are deleted and the Flights screen is opened so that it starts FlightsRefreshService,
 * which the test then runs itself. The test polls the database until the server's one flight
 * reappears with its airports. It then polls again until that flight's map asset has type
 * FLIGHT_MAP and a non-empty local file.
 */
package galsatia.pgs.com.galsatia.features.flights.services;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.assets.Asset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The flights refresh (started by the flights screen) fetches the trip's flight alerts, stores the flights, and
 * its DownloadFlightMapsWorker downloads their route maps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class FlightsRefreshServiceTest extends ServerTest {

    /**
     * AssertionError is unchecked, so callers, lambdas included, need no throws clause, and a
     * database failure still fails the test.
     */
    private static List<Flight> flights(AppDatabase db, long tripId) {
        try {
            return db.flightDao().getByItinerary(tripId);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storesTheServersFlightsAndDownloadsTheirRouteMaps() throws Exception {
        Device.start();
        Intent homeIntent = SignIn.signIn("ACME", "ABC123");
        AppDatabase db = Device.db();
        // get(0) relies on sign-in having stored at least one itinerary. The first one is treated
        // as the signed-in trip.
        Itinerary trip = db.itineraryDao().queryForAll().get(0);
        db.flightDao().delete(flights(db, trip.getId())); // forgotten here: only the refresh can bring it back
        assertTrue(flights(db, trip.getId()).isEmpty());

        MainActivity home = HomeScreen.open(homeIntent).get();
        Robolectric.buildActivity(FlightsActivity.class, HomeScreen.tap(home, "Flights")).setup();
        // Opening the screen must have started exactly one refresh, and this call also runs it.
        assertEquals(1, Device.runStartedServices(FlightsRefreshService.class).size());

        assertTrue("the flight is stored", Screens.waitFor(() -> flights(db, trip.getId()).size() == 1));
        Flight flight = flights(db, trip.getId()).get(0);
        assertEquals("TP1337", flight.getName());
        assertEquals("LHR", flight.getDepartureAirportCode());
        assertEquals("LIS", flight.getArrivalAirportCode());

        // The map id comes from the flight read above. The asset row and its file are re-read on
        // every poll because the map download completes after the flight is stored.
        assertTrue("the route map is downloaded", Screens.waitFor(() -> {
            Asset map = db.assetDao().queryForId(flight.getMapAssetId());
            return "FLIGHT_MAP".equals(map.getType()) && map.getLocalPath() != null && new File(map.getLocalPath()).length() > 0;
        }));
    }
}
