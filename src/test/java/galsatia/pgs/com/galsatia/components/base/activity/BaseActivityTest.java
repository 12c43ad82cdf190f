/*
 * Checks that a push or a fired reminder reaching an open home screen shows an in-app dialog
 * instead of a system notification, and that the dialog's buttons open the right screen. Each test
 * signs in to the same trip through HomeScreen and uses the Device helpers to deliver a push or
 * fire an alarm. It then finds the showing dialog with dialog or HomeScreen.dialogShowing and taps
 * it through tap. PlayServices makes Play services report available. ServerTest puts the server's
 * data back after each test.
 */
package galsatia.pgs.com.galsatia.components.base.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes and reminders that arrive while a screen of the app is open show an in-app dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class BaseActivityTest extends ServerTest {

    /** Taps the dialog's button and returns the screen it opens (null if none). */
    private static Intent tap(Dialog dialog, int button) throws InterruptedException {
        // The record of started activities is cleared before the click, so the activity returned
        // below is the one this tap started rather than one left from signing in.
        HomeScreen.forgetStartedActivities();
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles the main looper for up to 20 seconds of real time and gives null if no activity
        // starts.
        return Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
    }

    // Fails unless a dialog with exactly this message is showing and its title is the app's
    // notification title.
    private static Dialog dialog(String message) throws InterruptedException {
        Dialog d = HomeScreen.dialogShowing(message);
        assertNotNull("dialog " + message, d);
        assertEquals(d.getContext().getString(R.string.notification_dialog_title),
            String.valueOf(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        return d;
    }

    @Test
    public void pushesWhileTheHomeScreenIsOpen() throws Exception {
        Device.deviceHasPushToken();
        ActivityController<MainActivity> home = HomeScreen.open("ACME", "ABC123");
        // Registrations live on the server, so the test polls until at least one exists for the
        // trip before pushing anything.
        assertTrue(Screens.waitFor(() -> !ServerRecords.registrations("ACME-ABC123").isEmpty()));
        // Counted before the first push, so the final assertion can show that none of the three
        // pushes added a system notification.
        int notifications = Device.notifications().size();

        Device.push(Map.of("type", "NOTIFY", "galsatiaId", "1001", "notificationText", "Bus leaves at 9"));
        Intent opened = tap(dialog("Bus leaves at 9"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("View opens the trip's messages", MessagesActivity.class.getName(), opened.getComponent().getClassName());

        Device.push(Map.of("type", "FLIGHT-ALERTS", "galsatiaId", "1001", "flightId", "901", "notificationText", "TP 1337 delayed"));
        opened = tap(dialog("TP 1337 delayed"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Go opens the flight", FlightDetailsActivity.class.getName(), opened.getComponent().getClassName());

        // A MESSAGING push is addressed by device uuid. The server may hold several ids for the
        // trip while the app keeps only one, so one push goes to each id.
        for (String uuid : ServerRecords.deviceIds("ACME-ABC123")) {
            Device.push(Map.of("type", "MESSAGING", "uuid", uuid, "entryId", "m-1", "notificationText", "See you at the lobby"));
        }
        Dialog message = dialog("See you at the lobby");
        ((AlertDialog) message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's dismissal is handled through the main looper, so the looper is idled before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Dismiss closes it", message.isShowing());

        assertEquals("no system notification while the app is open", notifications, Device.notifications().size());
        home.pause();
    }

    @Test
    public void remindersWhileTheHomeScreenIsOpen() throws Exception {
        ActivityController<MainActivity> home = HomeScreen.open("ACME", "ABC123");
        // The reminder is expected at 19:00 local time, converted to epoch milliseconds in the
        // JVM's default zone.
        long sevenPm = LocalDateTime.of(2027, 3, 6, 19, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ScheduledAlarm drinks = Device.alarmAt(sevenPm);
        assertNotNull(Device.describeAlarms(), drinks);
        Device.fire(drinks);
        // Firing the alarm must enqueue exactly one NotificationJobIntentService job; running it
        // is what brings up the dialog.
        assertEquals(1, Device.runJobs(NotificationJobIntentService.class));
        Intent opened = tap(HomeScreen.dialogShowing("Welcome drinks at 7pm"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MessagesActivity.class.getName(), opened.getComponent().getClassName());

        // The flight reminder is due one day, 24 × 3600000 = 86400000 ms, before the departure
        // instant written in epoch milliseconds.
        ScheduledAlarm flight = Device.alarmAt(1804327200_000L - 24 * 3600_000L);
        assertNotNull(Device.describeAlarms(), flight);
        Device.fire(flight);
        assertEquals(1, Device.runJobs(NotificationJobIntentService.class));
        Dialog reminder = HomeScreen.dialogShowing(
            "Flight TP-1337 from London to Lisbon (Heathrow (LHR) Terminal 2, Gate B12) departs tomorrow at 10:00 AM.");
        assertNotNull(reminder);
        opened = tap(reminder, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FlightDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details screen must get flight 901 under this key; -1 would mean the extra is
        // missing.
        assertEquals(901, opened.getIntExtra("FLIGHT_ID_EXTRA_KEY", -1));
        home.pause();
    }
}
