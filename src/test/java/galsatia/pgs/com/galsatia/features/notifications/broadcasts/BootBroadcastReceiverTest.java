/*
 * Simulates a reboot. Sign-in schedules the trip's two reminder alarms, the test cancels them all,
 * and then sends BOOT_COMPLETED. The receiver must queue exactly one BootJobIntentService job, and
 * running that job must schedule both alarms again at their original times. Jobs are recorded
 * through the JobRecorder shadow and run by Device.runJobs, which returns how many ran.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import galsatia.pgs.com.galsatia.SignIn;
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

/** After a reboot (which clears every alarm) the trip's reminders are scheduled again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class BootBroadcastReceiverTest extends ServerTest {

    @Test
    public void bootReschedulesTheReminders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.signIn("ACME", "ABC123");
        assertEquals(Device.describeAlarms(), 2, Device.alarms().size());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Cancelling each recorded alarm's PendingIntent empties the schedule, as a reboot does.
        for (ScheduledAlarm a : Device.alarms()) alarms.cancel(a.operation);
        assertTrue(Device.alarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver before the jobs are run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the boot broadcast queues one job", 1, Device.runJobs(BootJobIntentService.class));

        assertTrue(galsatia.pgs.com.galsatia.Screens.waitFor(() -> Device.alarms().size() == 2));
        // These are the same time constants NotificationBroadcastReceiverTest checks after
        // sign-in, so the reboot must restore exactly the original alarms.
        assertNotNull(Device.describeAlarms(), Device.alarmAt(NotificationBroadcastReceiverTest.SEVEN_PM));
        assertNotNull(Device.describeAlarms(), Device.alarmAt(NotificationBroadcastReceiverTest.FLIGHT_REMINDER));
    }
}
