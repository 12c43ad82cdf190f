/*
 * Checks that sign-in turns the trip's timed reminder and flight reminder into alarms, and that a
 * reminder whose delivery time has passed is skipped. Firing each alarm must queue one
 * NotificationJobIntentService job that posts a notification on the expected channel, and tapping
 * it must open the expected screen. fired chains the steps: fire the alarm, run the queued job,
 * find the shown notification by its text and channel. The time constants are package-visible so
 * BootBroadcastReceiverTest checks the same alarms.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import android.app.Notification;
import android.content.Intent;
import com.appex.oliverstravels.R;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A trip's reminders become alarms at sign-in; an alarm that fires while the app is away posts its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class NotificationBroadcastReceiverTest extends ServerTest {
    // The evening reminder's time is built from a local date and time in the JVM's default zone
    // and converted to epoch milliseconds, the unit alarm times are compared in.
    static final long SEVEN_PM = LocalDateTime.of(2027, 3, 6, 19, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    /** The flight's departure (trips.json) less a day. */
    static final long FLIGHT_REMINDER = 1804327200_000L - 24 * 3600_000L;

    // Fails unless the alarm's broadcast queues exactly one job. Returns the notification showing
    // the given text on the channel named by that string resource.
    private static Notification fired(ScheduledAlarm alarm, String text, int channel) throws Exception {
        Device.fire(alarm);
        assertEquals("the alarm's broadcast queues one job", 1, Device.runJobs(NotificationJobIntentService.class));
        return Device.shownNotification(text, channel);
    }

    @Test
    public void remindersBecomeAlarmsThatPostNotifications() throws Exception {
        // one more reminder, already past: it is not scheduled
        server.change(data -> {
            // This extra reminder has deliveryAt in seconds, an hour before now (currentTimeMillis
            // / 1000 - 3600), and is absolute. Sign-in must therefore leave it unscheduled, so
            // only two alarms exist.
            JsonObject past = new JsonObject();
            past.addProperty("id", 14);
            past.addProperty("content", "Check-in closed");
            past.addProperty("showAt", 0);
            past.addProperty("deliveryAt", System.currentTimeMillis() / 1000 - 3600);
            past.addProperty("relativeTo", "absolute");
            ServerRecords.itinerary(data, "ABC123").getAsJsonObject("notifications")
                .getAsJsonArray("timedNotifications").add(past);
        });
        SignIn.signIn("ACME", "ABC123");
        assertEquals("the evening reminder and the flight reminder only: " + Device.describeAlarms(), 2, Device.alarms().size());

        Notification drinks = fired(Device.alarmAt(SEVEN_PM), "Welcome drinks at 7pm", R.string.timed_notification_channel_id);
        // Tapping the evening reminder opens the trip's conversation for itinerary 1001.
        Intent tap = Device.tapTarget(drinks);
        assertEquals(MessagesActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1001L, tap.getLongExtra("EXTRA_INTENT_ID", -1));

        // The alarm is looked up by its exact time, departure minus 86,400,000 ms (one day). A
        // null result means the flight reminder was not scheduled at that time.
        ScheduledAlarm flightAlarm = Device.alarmAt(FLIGHT_REMINDER);
        assertNotNull(Device.describeAlarms(), flightAlarm);
        Notification flight = fired(flightAlarm,
            "Flight TP-1337 from London to Lisbon (Heathrow (LHR) Terminal 2, Gate B12) departs tomorrow at 10:00 AM.",
            R.string.flights_data_notification_channel_id);
        // Tapping the flight notification must open FlightDetailsActivity.
        assertEquals(FlightDetailsActivity.class.getName(), Device.tapTarget(flight).getComponent().getClassName());
    }
}
