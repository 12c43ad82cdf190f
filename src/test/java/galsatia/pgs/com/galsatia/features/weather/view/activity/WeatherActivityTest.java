/*
 * Drives the weather list screen under Robolectric: sign in, let the started WeatherService run,
 * open the home screen and tap its Weather entry, then build WeatherActivity from the intent that
 * tap returned. The static helpers openFromHome, rows and trip are shared with
 * WeatherItemActivityTest, so changing them changes both suites. Rows are read through the list's
 * adapter rather than from laid-out views. Screens.waitFor polls wherever the screen or the stored
 * trip updates after a click. The tests cover row content and navigation, the Celsius/Fahrenheit
 * switch, an offline refresh and the outdated-data dialog.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;
import galsatia.pgs.com.galsatia.model.Itinerary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather of every trip location, opened from the home screen's Weather button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class WeatherActivityTest extends ServerTest {

    /** Signs in to the tour, lets the weather download the login started run, taps Weather on the home screen. */
    static WeatherActivity openFromHome() throws InterruptedException {
        Device.start();
        Intent homeIntent = SignIn.signIn("ACME", "ABC123");
        // The download must finish before the screen opens so the list has forecasts to show;
        // exactly one start is expected from the sign-in.
        assertEquals(1, Device.runStartedServices(WeatherService.class).size());
        MainActivity home = HomeScreen.open(homeIntent).get();
        // HomeScreen.tap gives back the intent the tap started, so a null here means the Weather
        // button opened nothing.
        Intent next = HomeScreen.tap(home, "Weather");
        assertNotNull("Weather opens a screen", next);
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tests look them up.
        return Robolectric.buildActivity(WeatherActivity.class, next).setup().get();
    }

    /**
     * Collects the text of one view, chosen by id, from every data row of weather_list, building
     * each row from the adapter.
     */
    static List<String> rows(WeatherActivity weather, int viewId) {
        ListView list = weather.findViewById(R.id.weather_list);
        List<String> out = new ArrayList<>();
        // Footer rows are left out of the count: with 3 adapter items and 1 footer, only positions
        // 0 and 1 are read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    /**
     * Reads the first stored itinerary fresh on each call, so waitFor lambdas see values the
     * screen writes after a click.
     */
    static Itinerary trip() {
        return Device.db().itineraryDao().queryForAll().get(0);
    }

    @Test
    public void homeWeatherListsEveryLocationAndRowOpensItsForecast() throws Exception {
        WeatherActivity weather = openFromHome();
        assertEquals(List.of("Lisbon", "Sintra"), rows(weather, R.id.pointName));
        // Each temperature must be an optional minus sign, digits, optional spaces and a degree
        // sign, for example "21 °C" or "-3°"; whatever follows the sign is not checked.
        for (String temperature : rows(weather, R.id.tempPoints)) assertTrue(temperature, temperature.matches("-?\\d+\\s*°.*"));

        ListView list = weather.findViewById(R.id.weather_list);
        // Clicks position 1, the Sintra row; the started intent is then read from the application
        // instead of from a new activity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent item = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(WeatherItemActivity.class.getName(), item.getComponent().getClassName());
        // The extra's key is not fixed here: any extra whose string value is Sintra passes, so the
        // key can be renamed without breaking this check.
        assertEquals("Sintra", item.getExtras().keySet().stream().map(k -> String.valueOf(item.getExtras().get(k)))
            .filter("Sintra"::equals).findFirst().orElse(null));
    }

    @Test
    public void unitSwitchIsStoredOnTheTrip() throws Exception {
        WeatherActivity weather = openFromHome();
        // The trip starts in Celsius, so the Fahrenheit click below is a real change of unit.
        assertEquals("C", trip().getTemperatureScale());
        // Captured before the click so the last check can tell that the rows were redrawn in the
        // new unit.
        List<String> celsius = rows(weather, R.id.tempPoints);
        weather.findViewById(R.id.fahrenheitButton).performClick();
        // The scale is saved and the button disabled asynchronously, hence the polling; a disabled
        // Fahrenheit button marks Fahrenheit as the active unit.
        assertTrue(Screens.waitFor(() -> "F".equals(trip().getTemperatureScale())));
        assertTrue(Screens.waitFor(() -> !weather.findViewById(R.id.fahrenheitButton).isEnabled()));
        assertTrue("the rows show the new unit", Screens.waitFor(() -> !celsius.equals(rows(weather, R.id.tempPoints))));
    }

    @Test
    public void refreshOfflineShowsNetworkError() throws Exception {
        WeatherActivity weather = openFromHome();
        // Drains any start left over from opening, so the final emptiness check only sees starts
        // caused by the refresh tap.
        Device.runStartedServices(WeatherService.class);
        // Going offline after the screen is up means the refresh tap itself must detect that there
        // is no network, toast error_network and start no WeatherService.
        Device.offline();
        weather.findViewById(R.id.last_update_refresh_icon).performClick();
        assertTrue(Screens.waitFor(() -> weather.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("no refresh starts offline", Device.runStartedServices(WeatherService.class).isEmpty());
    }

    @Test
    public void dataOlderThanADayOffersARefresh() throws Exception {
        Device.start();
        Intent homeIntent = SignIn.signIn("ACME", "ABC123");
        Device.runStartedServices(WeatherService.class);
        Itinerary trip = trip();
        // 25 hours back, one hour past a day: 25 * 3600_000 ms = 90,000,000 ms before now, so the
        // stored data counts as outdated.
        trip.setLastUpdate(System.currentTimeMillis() - 25 * 3600_000L);
        // Written back before the home screen opens, so the weather screen reads the old
        // timestamp.
        Device.db().itineraryDao().update(trip);
        MainActivity home = HomeScreen.open(homeIntent).get();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, HomeScreen.tap(home, "Weather")).setup().get();
        // Runs any starts made while the screen opened, before the dialog is searched for.
        Device.runStartedServices(WeatherService.class);
        String outdated = weather.getString(R.string.weather_outdated_message);
        // A one-slot array because the waitFor lambda cannot assign a local variable; it ends up
        // holding the matching dialog.
        Dialog[] shown = new Dialog[1];
        assertTrue("the outdated-weather dialog", Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                // Only a showing dialog whose message view reads weather_outdated_message counts;
                // dialogs without a message view are skipped.
                if (d.isShowing() && message != null && outdated.contentEquals(message.getText())) shown[0] = d;
            }
            return shown[0] != null;
        }));
        Dialog dialog = shown[0];
        // Clears the recorded service starts, so the peek below can only find a start made by the
        // dialog's positive button.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue("the dialog's refresh starts the weather download",
            Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        assertEquals(WeatherService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
    }
}
