/*
 * Drives the app's push handling through each message type it reacts to, with the app already in
 * the background, and checks what each push visibly does. A push either shows a notification on an
 * expected channel whose tap opens an expected screen, or starts a background service with the
 * trip's reference in its extras. The helper started picks the latest start of a given service out
 * of all services the application has started. Every push names a trip, inspiration or device that
 * the test first registers with the fake server from ServerTest.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import java.util.List;
import java.util.Map;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each kind of push the app handles, received while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class MyFcmListenerServiceTest extends ServerTest {

    // Returns the most recent start of the given service, or null when it was never started.
    // Scanning from the end means that when several pushes start the same service, the start
    // caused by the last push is the one checked. Intents without a component are skipped, so an
    // implicit start can't throw here.
    private static Intent started(Class<?> service) {
        List<Intent> all = shadowOf((Application) RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int i = all.size() - 1; i >= 0; i--) {
            Intent intent = all.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }


    @Test
    public void tripPushesWhileAway() throws Exception {
        // A push token and a connection let opening the home screen register the trip with the
        // server. The wait below holds until that registration for ACME-ABC123 is recorded, so the
        // pushes that follow name a known trip.
        Device.deviceHasPushToken();
        Device.online();
        // Pausing and stopping the home screen puts the app in the background before any push
        // arrives.
        HomeScreen.open("ACME", "ABC123").pause().stop();
        assertTrue(Screens.waitFor(() -> !ServerRecords.registrations("ACME-ABC123").isEmpty()));
        // Done after the registration, so only services started by the pushes below should match
        // in started.
        Device.forgetStartedServices();

        // NOTIFY: a message from the operator, kept in the trip's messages
        Device.push(Map.of("type", "NOTIFY", "galsatiaId", "1001", "notificationText", "Bus leaves at 9"));
        // shownNotification finds the notification by its text and channel id. tapTarget gives the
        // intent it would fire, and that intent's component names the screen a tap opens.
        Intent tap = Device.tapTarget(Device.shownNotification("Bus leaves at 9", R.string.other_notification_channel_id));
        assertEquals(MessagesActivity.class.getName(), tap.getComponent().getClassName());

        // UPDATE: the trip is refreshed
        Device.push(Map.of("type", "UPDATE", "galsatiaId", "1001"));
        // The trip refresh receives the trip's reference string, company code and reference joined
        // by a hyphen, not its numeric id.
        assertEquals("ACME-ABC123", started(ItineraryRefreshService.class).getStringExtra("ITINERARY_REF_NUMBER_KEY"));

        // FLIGHT-ALERTS: flights refreshed, the change shown; tapping opens the flight
        Device.push(Map.of("type", "FLIGHT-ALERTS", "galsatiaId", "1001", "flightId", "901", "notificationText", "TP 1337 delayed"));
        // Unlike UPDATE, the flights refresh is keyed by the numeric id from galsatiaId. The
        // default of -1 makes a missing extra fail the comparison.
        assertEquals(1001L, started(FlightsRefreshService.class).getLongExtra("ITINERARY_ID_KEY", -1));
        tap = Device.tapTarget(Device.shownNotification("TP 1337 delayed", R.string.flights_data_notification_channel_id));
        assertEquals(FlightDetailsActivity.class.getName(), tap.getComponent().getClassName());

        // MESSAGING: a chat message for the trip registered under this uuid
        for (String uuid : ServerRecords.deviceIds("ACME-ABC123")) {
            Device.push(Map.of("type", "MESSAGING", "uuid", uuid, "entryId", "m-1", "notificationText", "See you at the lobby"));
        }
        tap = Device.tapTarget(Device.shownNotification("See you at the lobby", R.string.messaging_notification_channel_id));
        assertEquals(MessagesActivity.class.getName(), tap.getComponent().getClassName());

        // NOTE: the journal is synchronised (on Wi-Fi)
        Device.push(Map.of("type", "NOTE", "referenceNumber", "ACME-ABC123"));
        // NOTE names the trip by referenceNumber, and the sync service gets it under a different
        // extra key, ITINERARY_REF.
        assertEquals("ACME-ABC123", started(SyncJournalService.class).getStringExtra("ITINERARY_REF"));

        // unknown types and unknown or malformed ids change nothing
        int before = Device.notifications().size();
        // Each of these four pushes carries something the app can't use: an unknown type, a
        // non-numeric galsatiaId, a uuid no device registered, or a non-numeric flightId. The
        // count taken just above must therefore stay the same.
        Device.push(Map.of("type", "SOMETHING-NEW", "galsatiaId", "1001", "notificationText", "?"));
        Device.push(Map.of("type", "NOTIFY", "galsatiaId", "not-a-number", "notificationText", "?"));
        Device.push(Map.of("type", "MESSAGING", "uuid", "no-such-device", "notificationText", "?"));
        Device.push(Map.of("type", "FLIGHT-ALERTS", "galsatiaId", "1001", "flightId", "x", "notificationText", "?"));
        assertEquals(before, Device.notifications().size());
    }

    @Test
    public void overlayPushForAnInspiration() throws Exception {
        Device.deviceHasPushToken();
        // With INSP1 the sign-in lands on InspirationsActivity rather than the home screen, so the
        // OVERLAY push below concerns an inspiration.
        Intent opened = SignIn.signIn("ACME", "INSP1");
        assertEquals(InspirationsActivity.class.getName(), opened.getComponent().getClassName());
        Device.forgetStartedServices();

        // OVERLAY carries an overlayId and no trip id. The refresh it starts must still name the
        // signed-in inspiration, ACME-INSP1, under INSPIRATION_REF_NUMBER_KEY.
        Device.push(Map.of("type", "OVERLAY", "overlayId", "9001", "notificationText", "New ideas for Lisbon"));

        Intent tap = Device.tapTarget(Device.shownNotification("New ideas for Lisbon", R.string.inspiration_notification_channel_id));
        assertEquals(InspirationsActivity.class.getName(), tap.getComponent().getClassName());
        Intent refresh = started(ItineraryRefreshService.class);
        assertNotNull("the inspiration is refreshed", refresh);
        assertEquals("ACME-INSP1", refresh.getStringExtra("INSPIRATION_REF_NUMBER_KEY"));
    }

    @Test
    public void doNotDisturbPushSetsWhenTheRequestEnds() throws Exception {
        Device.deviceHasPushToken();
        Device.online();
        ActivityController<MainActivity> home = HomeScreen.open("HOTEL", "4321");
        // the guest asks for 30 minutes of quiet on the do-not-disturb screen
        DoNotDisturbActivity.Launcher.start(home.get(), 2001L);
        // Launcher.start only asks the home activity to start the screen. Its intent is taken from
        // the shadow, built into the screen by hand, and kept so the screen can be rebuilt after
        // the push.
        Intent dndIntent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<DoNotDisturbActivity> dnd = Robolectric.buildActivity(DoNotDisturbActivity.class, dndIntent).setup();
        // The request goes through the screen's own controls in order: the progress view, the
        // picker set to 30 minutes, then the request button. The wait below holds until the
        // server's ROOM214 trip records a doNotDisturb entry.
        dnd.get().findViewById(R.id.dnd_progress_view).performClick();
        ((TimePicker) dnd.get().findViewById(R.id.dnd_time_picker)).setMinute(30);
        dnd.get().findViewById(R.id.dnd_request_timer).performClick();
        assertTrue(Screens.waitFor(() -> ServerRecords.trip(server.snapshot(), "ROOM214").has("doNotDisturb")));
        // Both screens are closed, so the rebuilt screen further down can only show what the push
        // changed.
        dnd.pause().stop().destroy();
        home.pause().stop();

        // the hotel confirms it until a time two hours from now
        long validUntil = System.currentTimeMillis() / 60_000 * 60 + 2 * 3600 + 30;
        Device.push(Map.of("type", "DO-NOT-DISTURB", "galsatiaId", "2001", "referenceNumber", "HOTEL-4321",
            "validUntil", String.valueOf(validUntil)));

        // The screen is rebuilt from the same intent. Its end time must equal validUntil turned
        // back into milliseconds and printed in the locale's short time format, which shows the
        // hour and minute.
        DoNotDisturbActivity again = Robolectric.buildActivity(DoNotDisturbActivity.class, dndIntent).setup().get();
        String end = new DateTime(validUntil * 1000).toString(DateTimeFormat.shortTime());
        TextView shown = again.findViewById(R.id.dnd_valid_time_week);
        assertTrue("ends at " + end + ", shows " + shown.getText(), Screens.waitFor(() -> end.contentEquals(shown.getText())));
        // The status line must also read the confirmed text, so the push both set the end time and
        // marked the request as confirmed.
        assertEquals(again.getString(R.string.dnd_status_confirmed), ((TextView) again.findViewById(R.id.dnd_status_text)).getText().toString());
    }
}
