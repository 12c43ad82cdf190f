package galsatia.pgs.com.galsatia.features.notifications.broadcasts;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.t6.FreshProcess;
import galsatia.pgs.com.galsatia.t6.Host;
import galsatia.pgs.com.galsatia.t6.JobRecorder;
import galsatia.pgs.com.galsatia.t6.PlayServices;
import galsatia.pgs.com.galsatia.t6.Trip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I14: after a reboot (which clears every alarm) the trip's reminders are scheduled again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class BootBroadcastReceiverTest extends FreshProcess {

    @Test
    public void bootReschedulesTheReminders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.signIn("ACME", "ABC123");
        assertEquals(Trip.describeAlarms(), 2, Trip.alarms().size());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : Trip.alarms()) alarms.cancel(a.operation);
        assertTrue(Trip.alarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the boot broadcast queues one job", 1, Host.runJobs(BootJobIntentService.class));

        assertTrue(galsatia.pgs.com.galsatia.Screens.waitFor(() -> Trip.alarms().size() == 2));
        assertNotNull(Trip.describeAlarms(), Trip.alarmAt(NotificationBroadcastReceiverTest.SEVEN_PM));
        assertNotNull(Trip.describeAlarms(), Trip.alarmAt(NotificationBroadcastReceiverTest.FLIGHT_REMINDER));
    }
}
