/*
 * Checks two Firebase-backed behaviours. First, the device's push token is registered with the
 * server for the trip, and registered again when an UPDATE push refreshes an itinerary whose dates
 * moved. Second, trip data reaches analytics and crash reports. The Measurement shadows collect
 * events, user properties and crash keys in static collections that the second test reads.
 * ServerRecords returns the registrations the server received under the trip reference
 * ACME-ABC123.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.Measurement;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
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
 * The device's push token is registered with the server for the trip, and again when the trip's dates move;
 * What the app tells analytics and crash reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class, Measurement.Analytics.class, Measurement.Crashes.class})
public class FirebaseManagerTest extends ServerTest {

    @Test
    public void pushTokenIsRegisteredForTheTripAndAgainWhenItsDatesChange() throws Exception {
        // The device gets its push token before the home screen opens, so the registration can
        // carry it.
        Device.deviceHasPushToken();
        HomeScreen.open("ACME", "ABC123");
        assertTrue("the home screen registers the device", Screens.waitFor(() -> !ServerRecords.registrations("ACME-ABC123").isEmpty()));
        // The first registration must hold Device.TOKEN, the default time zone's id and a
        // non-empty uuid.
        JsonObject device = ServerRecords.registrations("ACME-ABC123").get(0);
        assertEquals(Device.TOKEN, device.get("token").getAsString());
        assertEquals(TimeZone.getDefault().getID(), device.get("timezone").getAsString());
        assertFalse(device.get("uuid").getAsString().isEmpty());
        // The count is kept so the refresh must add exactly one more registration.
        int registrations = ServerRecords.registrations("ACME-ABC123").size();

        // the operator moves the trip's end by a day; the refresh re-registers with the new dates
        server.change(data -> {
            // returnDate grows by 86400, which is one day if the value counts seconds.
            JsonObject it = ServerRecords.itinerary(data, "ABC123");
            it.addProperty("returnDate", it.get("returnDate").getAsLong() + 86400);
        });
        // Forgetting earlier services makes the count below cover only the services this push
        // starts.
        Device.forgetStartedServices();
        // An UPDATE push for itinerary 1001 must start one ItineraryRefreshService, which is run
        // off the main thread. That refresh must queue one token update job, and running the job
        // adds a registration that carries the same token.
        Device.push(Map.of("type", "UPDATE", "galsatiaId", "1001"));
        assertEquals(1, Device.runEachStartedServiceOffMain(ItineraryRefreshService.class));
        assertEquals("the refresh queues one token update", 1, Device.runJobs(UpdateTokensJobIntentService.class));
        assertTrue(Screens.waitFor(() -> ServerRecords.registrations("ACME-ABC123").size() == registrations + 1));
        List<JsonObject> all = ServerRecords.registrations("ACME-ABC123");
        assertEquals(Device.TOKEN, all.get(all.size() - 1).get("token").getAsString());
    }

    @Test
    public void pushesAndScreensAreTaggedForAnalyticsAndCrashReports() throws Exception {
        // Pausing and stopping the home screen puts the app in the background before the push. The
        // crash keys must carry the trip's REF_CODE by then, and EVENTS is cleared afterwards so
        // only the push's events are matched.
        HomeScreen.open("ACME", "ABC123").pause().stop();
        assertTrue("crash reports carry the trip", Screens.waitFor(() -> "ACME-ABC123".equals(Measurement.CRASH_KEYS.get("REF_CODE"))));
        Measurement.EVENTS.clear();

        Device.push(Map.of("type", "NOTIFY", "galsatiaId", "1001", "notificationText", "Bus leaves at 9"));

        // The NOTIFY push must log an event whose parts include the notifications category, the
        // notify action, and a label made of the trip name and the quoted text. containsAll means
        // their order within the event does not matter.
        List<String> expected = List.of("event_category_notifications", "action=event_action_notifications_notify",
            "label=Lisbon, \"Bus leaves at 9\"");
        assertTrue("event " + expected + " in " + Measurement.EVENTS,
            Screens.waitFor(() -> Measurement.EVENTS.stream().anyMatch(e -> e.containsAll(expected))));
        // The user properties must name the operator code and the phase "before".
        assertEquals("ACME", Measurement.USER_PROPERTIES.get("operator_code"));
        assertEquals("before", Measurement.USER_PROPERTIES.get("phase"));
    }
}
