/*
 * Covers the flight details screen along four paths. It opens from the first card of the flights
 * list, and it is recreated and pulled to refresh after the server's record changes. It is also
 * pulled to refresh while offline, and opened from the PendingIntent a flight reminder builds. The
 * helpers reuse FlightsActivityTest.openFromHome and firstCard, so each test begins with a
 * signed-in tour whose first refresh has already run. A pull only starts FlightsRefreshService, so
 * the tests run it themselves and then poll the views for the outcome.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details;

import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.Device;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.appex.oliverstravels.R;
import com.google.gson.JsonObject;
import events.FlightReminderResult;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One flight's details, opened from its card on the flights list or from a flight notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class FlightDetailsActivityTest extends ServerTest {

    /**
     * Clicks the first card and builds the details activity from whatever intent that click
     * started. setup() drives the activity to resumed.
     */
    private static FlightDetailsActivity openFromList() throws InterruptedException {
        FlightsActivity flights = FlightsActivityTest.openFromHome();
        FlightsActivityTest.firstCard(flights).performClick();
        Intent details = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(FlightDetailsActivity.class, details).setup().get();
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView in the details layout.
     */
    private static String text(FlightDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRouteTimesStatusAndRouteMap() throws Exception {
        FlightDetailsActivity details = openFromList();
        assertEquals("London - Lisbon", details.getTitle().toString());
        assertEquals("LHR", text(details, R.id.flight_details_departure_airport_code_text_view));
        assertEquals("LIS", text(details, R.id.flight_details_arrival_airport_code_text_view));
        assertEquals("1337 (scheduled)", text(details, R.id.flight_details_flight_number_text_view));
        assertEquals("TAP Air Portugal", text(details, R.id.flight_details_airline_name_text_view));
        assertEquals("a later departure shows its estimate", View.VISIBLE,
            details.findViewById(R.id.flight_details_departure_estimated_time_view).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.flight_details_arrival_estimated_time_view).getVisibility());
        // the route map the refresh downloaded (DownloadFlightMapsWorker) shows once stored
        assertTrue("route map", Screens.waitFor(() -> {
            // Running started services inside the poll also covers a refresh started after the
            // screen opened. Each pass then checks whether the map view has become visible.
            Device.runStartedServices(FlightsRefreshService.class);
            return details.findViewById(R.id.flight_details_map_image_view).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void pullToRefreshAfterRecreationShowsTheNewStatus() throws Exception {
        FlightsActivity flights = FlightsActivityTest.openFromHome();
        FlightsActivityTest.firstCard(flights).performClick();
        Intent intent = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        ActivityController<FlightDetailsActivity> details = Robolectric.buildActivity(FlightDetailsActivity.class, intent).setup();
        // The pull happens on the recreated instance, which details.get() returns from here on, so
        // the swipe handling must be set up again after recreation.
        details.recreate();
        // The server's first flight alert's first flight gets a new status and update time, so the
        // next fetch returns data that differs from what is stored.
        server.change(data -> {
            JsonObject flight = ServerRecords.itinerary(data, "ABC123").getAsJsonArray("flightAlerts").get(0)
                .getAsJsonObject().getAsJsonArray("flights").get(0).getAsJsonObject();
            flight.addProperty("status", "delayed");
            flight.addProperty("lastUpdate", 1714636800);
        });
        // Pulling only starts the service, and the next call runs it. The text is polled because
        // storing the result and redisplaying it happen after that.
        Device.pullToRefresh(details.get().findViewById(R.id.flight_details_swipe_refresh));
        Device.runStartedServices(FlightsRefreshService.class);
        assertTrue(Screens.waitFor(() -> "1337 (delayed)".equals(text(details.get(), R.id.flight_details_flight_number_text_view))));
    }

    @Test
    public void pullToRefreshOfflineShowsNetworkError() throws Exception {
        FlightDetailsActivity details = openFromList();
        // While offline, the pull must show the network-error toast at once and start no refresh
        // service, as both following checks require.
        Device.offline();
        Device.pullToRefresh(details.findViewById(R.id.flight_details_swipe_refresh));
        assertEquals(details.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.runStartedServices(FlightsRefreshService.class).isEmpty());
    }

    @Test
    public void notificationOpensTheFlightWithItsMessage() throws Exception {
        FlightsActivityTest.openFromHome();
        long tripId = Device.db().itineraryDao().queryForAll().get(0).getId();
        // Builds the notification's tap target directly. The reminder carries the message text and
        // the trip id read from the database, alongside two further ids.
        PendingIntent tap = FlightDetailsActivity.Companion.getPendingIntent(RuntimeEnvironment.getApplication(),
            new FlightReminderResult("TP1337 departs in 3 hours", 77L, 901, tripId));
        // A shadowed PendingIntent holds either a single saved intent or a stack of them. In both
        // cases the last intent is the one that opens the details screen.
        List<Intent> stack = shadowOf(tap).getSavedIntents() == null ? List.of(shadowOf(tap).getSavedIntent())
            : List.of(shadowOf(tap).getSavedIntents());
        Intent details = stack.get(stack.size() - 1);
        FlightDetailsActivity screen = Robolectric.buildActivity(FlightDetailsActivity.class, details).setup().get();
        // Every dialog shown so far is scanned for one that is still showing and whose standard
        // message view holds the reminder text.
        assertTrue("the notification's text in a dialog", Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                if (d.isShowing() && message != null && "TP1337 departs in 3 hours".contentEquals(message.getText())) return true;
            }
            return false;
        }));
        assertEquals("London - Lisbon", screen.getTitle().toString());
    }
}
