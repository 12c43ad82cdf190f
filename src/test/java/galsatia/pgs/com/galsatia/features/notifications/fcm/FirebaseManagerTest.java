package galsatia.pgs.com.galsatia.features.notifications.fcm;

import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.t6.FreshProcess;
import galsatia.pgs.com.galsatia.t6.Host;
import galsatia.pgs.com.galsatia.t6.JobRecorder;
import galsatia.pgs.com.galsatia.t6.Measurement;
import galsatia.pgs.com.galsatia.t6.PlayServices;
import galsatia.pgs.com.galsatia.t6.Trip;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * I11: the device's push token is registered with the server for the trip, and again when the trip's dates move;
 * I17: what the app tells analytics and crash reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class, Measurement.Analytics.class, Measurement.Crashes.class})
public class FirebaseManagerTest extends FreshProcess {

    @Test
    public void pushTokenIsRegisteredForTheTripAndAgainWhenItsDatesChange() throws Exception {
        Host.deviceHasPushToken();
        Trip.home("ACME", "ABC123");
        assertTrue("the home screen registers the device", Screens.waitFor(() -> !Trip.registrations("ACME-ABC123").isEmpty()));
        JsonObject device = Trip.registrations("ACME-ABC123").get(0);
        assertEquals(Host.TOKEN, device.get("token").getAsString());
        assertEquals(TimeZone.getDefault().getID(), device.get("timezone").getAsString());
        assertFalse(device.get("uuid").getAsString().isEmpty());
        int registrations = Trip.registrations("ACME-ABC123").size();

        // the operator moves the trip's end by a day; the refresh re-registers with the new dates
        server.change(data -> {
            JsonObject it = Trip.trip(data, "ABC123").getAsJsonObject("itinerary");
            it.addProperty("returnDate", it.get("returnDate").getAsLong() + 86400);
        });
        Host.forgetStartedServices();
        Host.push(Map.of("type", "UPDATE", "galsatiaId", "1001"));
        assertEquals(1, Host.runStartedServices(ItineraryRefreshService.class));
        assertEquals("the refresh queues one token update", 1, Host.runJobs(UpdateTokensJobIntentService.class));
        assertTrue(Screens.waitFor(() -> Trip.registrations("ACME-ABC123").size() == registrations + 1));
        List<JsonObject> all = Trip.registrations("ACME-ABC123");
        assertEquals(Host.TOKEN, all.get(all.size() - 1).get("token").getAsString());
    }

    @Test
    public void pushesAndScreensAreTaggedForAnalyticsAndCrashReports() throws Exception {
        Trip.home("ACME", "ABC123").pause().stop();
        assertTrue("crash reports carry the trip", Screens.waitFor(() -> "ACME-ABC123".equals(Measurement.CRASH_KEYS.get("REF_CODE"))));
        Measurement.EVENTS.clear();

        Host.push(Map.of("type", "NOTIFY", "galsatiaId", "1001", "notificationText", "Bus leaves at 9"));

        List<String> expected = List.of("event_category_notifications", "action=event_action_notifications_notify",
            "label=Lisbon, \"Bus leaves at 9\"");
        assertTrue("event " + expected + " in " + Measurement.EVENTS,
            Screens.waitFor(() -> Measurement.EVENTS.stream().anyMatch(e -> e.containsAll(expected))));
        assertEquals("ACME", Measurement.USER_PROPERTIES.get("operator_code"));
        assertEquals("before", Measurement.USER_PROPERTIES.get("phase"));
    }
}
