/*
 * Tests the flights list and provides the openFromHome and firstCard helpers that
 * FlightDetailsActivityTest reuses. openFromHome signs in, taps Flights, builds the screen and
 * runs the single refresh service it started. firstCard then lays the activity out until the
 * RecyclerView has bound its one card. The tests check the card's texts and that clicking it
 * starts FlightDetailsActivity. They also check that a pull while offline shows a network error,
 * stops the spinner and starts nothing.
 */
package galsatia.pgs.com.galsatia.features.flights.view.list;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The trip's flights, opened from the home screen's Flights button, refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class FlightsActivityTest extends ServerTest {

    /** Signs in to the tour and taps Flights on its home screen; the screen's refresh has run. */
    public static FlightsActivity openFromHome() throws InterruptedException {
        Device.start();
        MainActivity home = HomeScreen.open("ACME", "ABC123").get();
        Intent next = HomeScreen.tap(home, "Flights");
        assertNotNull("Flights opens a screen", next);
        assertEquals(FlightsActivity.class.getName(), next.getComponent().getClassName());
        FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class, next).setup().get();
        // The assertion checks that opening started exactly one refresh, and runStartedServices
        // also runs it, so callers receive a screen whose data has been fetched.
        assertEquals("opening refreshes the flights", 1, Device.runStartedServices(FlightsRefreshService.class).size());
        return flights;
    }

    /** The first flight card, laid out as on a phone. */
    public static View firstCard(FlightsActivity flights) throws InterruptedException {
        RecyclerView list = flights.findViewById(R.id.flights_recycler_view);
        // Each poll forces a layout pass so the RecyclerView attaches children. The card exists
        // only once the adapter has one item and the list has attached one child view.
        assertTrue("flight cards", Screens.waitFor(() -> {
            Device.layout(flights);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
        }));
        // With exactly one item, the first attached child is the only card.
        return list.getChildAt(0);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTripsFlightAndOpensItsDetails() throws Exception {
        FlightsActivity flights = openFromHome();
        SwipeRefreshLayout swipe = flights.findViewById(R.id.flights_swipe_refresh);
        // Waiting for the spinner to stop first means the card is read after the refresh has
        // finished, not from a list that is still being updated.
        assertTrue("the refresh ends", Screens.waitFor(() -> !swipe.isRefreshing()));
        View card = firstCard(flights);
        assertEquals("TP1337", text(card, R.id.flights_flight_number_text_view));
        assertEquals("London", text(card, R.id.flights_departure_city_name_text_view));
        assertEquals("Lisbon", text(card, R.id.flights_arrival_city_name_text_view));

        card.performClick();
        Intent details = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(FlightDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void pullToRefreshOfflineShowsNetworkError() throws Exception {
        FlightsActivity flights = openFromHome();
        Device.offline();
        SwipeRefreshLayout swipe = flights.findViewById(R.id.flights_swipe_refresh);
        Device.pullToRefresh(swipe);
        // The toast is compared with the string resource rather than literal text, so rewording
        // the message does not break the check.
        assertEquals(flights.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // The swipe must not be left spinning when no refresh runs.
        assertFalse(swipe.isRefreshing());
        // An empty result shows that the offline pull started no FlightsRefreshService.
        assertTrue(Device.runStartedServices(FlightsRefreshService.class).isEmpty());
    }
}
