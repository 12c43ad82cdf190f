/*
 * Checks under Robolectric that the weather work a sign-in starts writes one forecast row per
 * location shown in weather and stamps the trip with a refresh time. The test signs in, confirms
 * the trip has no weather date yet, runs the single started WeatherService, then reads the results
 * back through the DAOs.
 */
package galsatia.pgs.com.galsatia.features.weather.service;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.components.database.AppDatabase;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.location.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The weather download the sign-in starts fetches each location's forecast from the server and stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class WeatherServiceTest extends ServerTest {

    @Test
    public void storesAForecastPerLocationAndTheRefreshTime() throws Exception {
        Device.start();
        SignIn.signIn("ACME", "ABC123");
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        Itinerary trip = db.itineraryDao().queryForAll().get(0);
        assertNull("nothing before the download runs", trip.getWeatherUpdateDate());
        // Taken before the service runs, so a stored update date of at least this value can only
        // come from this download.
        long before = System.currentTimeMillis();

        assertEquals(1, Device.runStartedServices(WeatherService.class).size());

        for (Location location : db.locationDao().findShownInWeather(trip.getId())) {
            assertNotNull(location.getName(), db.weatherDao().getWeatherForLocation(location.getId()));
            // Each forecast's JSON must mention the location's city name, which ties it to the
            // place it was fetched for.
            assertTrue(db.weatherDao().getWeatherForLocation(location.getId()).getJson().contains(location.getCityName()));
        }
        // Two rows, one per location; a repeated insert for the same trip would push this count
        // higher.
        assertEquals(2, db.weatherDao().countItemsForItinerary(trip.getId()));
        assertTrue(db.itineraryDao().queryForId(trip.getId()).getWeatherUpdateDate() >= before);
    }
}
