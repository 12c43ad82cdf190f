/*
 * Tests WeatherItemActivity, the single-location forecast screen, reached by clicking a row of the
 * weather list that WeatherActivityTest's helpers open. openLisbonRow signs in, opens the list,
 * drains pending WeatherService starts and clicks the first row, returning the intent that click
 * started. Each test builds the activity from that intent itself, so it can first change server
 * data or go offline. The tests check the header and forecast rows, the refresh on opening, the
 * unit switch, a server-side change showing after a refresh, and a quiet offline opening.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity;

import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.Device;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** One location's forecast, opened from its row on the weather list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class WeatherItemActivityTest extends ServerTest {

    private static Intent openLisbonRow() throws InterruptedException {
        WeatherActivity weather = WeatherActivityTest.openFromHome();
        // Drains leftover starts so that later counts of WeatherService starts belong to the item
        // screen alone.
        Device.runStartedServices(WeatherService.class);
        ListView list = weather.findViewById(R.id.weather_list);
        // Position 0 is Lisbon, the first row in the list order WeatherActivityTest expects.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent item = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(WeatherItemActivity.class.getName(), item.getComponent().getClassName());
        return item;
    }

    @Test
    public void showsTheLocationsForecastAndRefreshesIt() throws Exception {
        WeatherItemActivity forecast = Robolectric.buildActivity(WeatherItemActivity.class, openLisbonRow()).setup().get();
        assertEquals("Lisbon", ((TextView) forecast.findViewById(R.id.headerText)).getText().toString());
        RecyclerView rows = forecast.findViewById(R.id.rvForecast);
        // Polled because rows arrive after setup; more than one adapter item is required, not
        // merely a non-empty list.
        assertTrue("forecast rows", Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1));
        // Exactly one start comes from opening, since openLisbonRow already drained the earlier
        // ones.
        assertEquals("opening starts a refresh", 1, Device.runStartedServices(WeatherService.class).size());
        // A disabled button marks the active unit, so a disabled Celsius button and an enabled
        // Fahrenheit button mean the trip's scale C is shown.
        assertFalse("the trip's unit, Celsius, is marked", forecast.findViewById(R.id.celciusButton).isEnabled());
        assertTrue(forecast.findViewById(R.id.fahrenheitButton).isEnabled());

        forecast.findViewById(R.id.fahrenheitButton).performClick();
        assertTrue(Screens.waitFor(() -> "F".equals(WeatherActivityTest.trip().getTemperatureScale())));
        assertTrue(Screens.waitFor(() -> !forecast.findViewById(R.id.fahrenheitButton).isEnabled()));
    }

    @Test
    public void aRefreshShowsTheNewForecast() throws Exception {
        WeatherItemActivity forecast = Robolectric.buildActivity(WeatherItemActivity.class, openLisbonRow()).setup().get();
        RecyclerView rows = forecast.findViewById(R.id.rvForecast);
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1));
        Device.layout(forecast);
        // A minus sign in the rows stands for a below-zero temperature; the seed data must contain
        // none for the later check to prove anything.
        assertFalse("no frost yet", HomeScreen.hasText(rows, "-"));
        // Sets the first location's averageTemperature to -60 on the test server, so the next
        // download brings back a forecast with a minus sign.
        server.change(data -> ServerRecords.itinerary(data, "ABC123").getAsJsonArray("locations")
            .get(0).getAsJsonObject().addProperty("averageTemperature", -60));
        // Runs the one refresh the screen started, which fetches the changed data.
        assertEquals(1, Device.runStartedServices(WeatherService.class).size());
        assertTrue("the new forecast's frost", Screens.waitFor(() -> {
            // Laid out again on every poll so the text search sees rows bound after the new data
            // arrives.
            Device.layout(forecast);
            return HomeScreen.hasText(rows, "-");
        }));
    }

    @Test
    public void offlineOpensWithoutRefreshOrMessage() throws Exception {
        // The intent is taken while still online, and only then is the device taken offline, so
        // the screen itself opens offline.
        Intent item = openLisbonRow();
        Device.offline();
        WeatherItemActivity forecast = Robolectric.buildActivity(WeatherItemActivity.class, item).setup().get();
        assertEquals("Lisbon", ((TextView) forecast.findViewById(R.id.headerText)).getText().toString());
        // No refresh starts, and the latest toast is not the network error: opening offline is
        // silent, unlike tapping refresh on the list.
        assertTrue(Device.runStartedServices(WeatherService.class).isEmpty());
        assertNotEquals(forecast.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }
}
