/*
 * Drives the trip refresh that an UPDATE push starts. Each test changes the server's data, sends
 * the push, and runs the one ItineraryRefreshService start off the main thread. It then checks
 * what the app did with the result. The test instance collects ItineraryRefreshEvents by
 * subscribing itself to the default EventBus, and it is unregistered after each test. The three
 * cases are changed trip details and reminder, a replaced voucher image, and trips the server
 * marks with status 410. For those, the app must open the remaining trip or, once none is left,
 * the login screen.
 */
package galsatia.pgs.com.galsatia.components.services.refresh;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.JobRecorder;
import galsatia.pgs.com.galsatia.PlayServices;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import app.events.ItineraryRefreshEvent;
import com.appex.oliverstravels.R;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService;
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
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

/** A saved trip refreshed from the server (started by an UPDATE push); a trip the server withdrew (410). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobRecorder.class, PlayServices.class})
public class ItineraryRefreshServiceTest extends ServerTest {
    // Copy-on-write because the refresh runs off the main thread, and its event can be added while
    // the test thread polls the list.
    private final List<ItineraryRefreshEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onRefresh(ItineraryRefreshEvent event) {
        events.add(event);
    }

    @After
    public void unregister() {
        // Keeps this instance from collecting events after its test ends.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void updatePushRefreshesTheSavedTrip() throws Exception {
        Device.deviceHasPushToken();
        ActivityController<MainActivity> home = HomeScreen.open("ACME", "ABC123");
        // Registered only after the home screen is open, so events posted before this point are
        // not collected.
        EventBus.getDefault().register(this);
        // server.change edits the data the server hands out; ServerTest restores the earlier data
        // after the test.
        server.change(data -> {
            JsonObject it = ServerRecords.itinerary(data, "ABC123");
            it.addProperty("travelerName", "Janet Doe");
            JsonObject timed = it.getAsJsonObject("notifications").getAsJsonArray("timedNotifications").get(0).getAsJsonObject();
            timed.addProperty("content", "Welcome drinks at 8pm");
            // deliveryAt is in seconds from the start of the day, so 20 × 3600 = 72000 means
            // 20:00. That is the time the alarm is looked up by below.
            timed.addProperty("deliveryAt", 20 * 3600);
        });
        // Earlier service starts are forgotten, so the count below sees only the start caused by
        // this push.
        Device.forgetStartedServices();

        Device.push(Map.of("type", "UPDATE", "galsatiaId", "1001"));
        assertEquals("the push starts one refresh", 1, Device.runEachStartedServiceOffMain(ItineraryRefreshService.class));

        assertTrue("the refresh reports success", Screens.waitFor(() -> !events.isEmpty()));
        // The event must equal one built with the trip's reference, its id 1001, true and null.
        assertEquals(new ItineraryRefreshEvent("ACME-ABC123", 1001L, true, null), events.get(0));
        TextView title = home.get().findViewById(R.id.submitView);
        assertTrue("home shows the new traveller name", Screens.waitFor(() -> "Janet Doe".contentEquals(title.getText())));
        // the changed reminder is scheduled at its new time (first day, 20:00 trip time), and when it fires it shows
        // the new text
        long eightPm = LocalDateTime.of(2027, 3, 6, 20, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ScheduledAlarm reminder = Device.alarmAt(eightPm);
        assertNotNull("reminder alarm at 20:00 in " + Device.describeAlarms(), reminder);
        // The screen is paused and stopped before the alarm fires. With a screen open, a reminder
        // shows an in-app dialog instead of the system notification checked here.
        home.pause().stop();
        Device.fire(reminder);
        Device.runJobs(NotificationJobIntentService.class);
        assertTrue(Screens.waitFor(() -> Device.notification("Welcome drinks at 8pm") != null));
        // downloads restart: the trip's attachments, and every offline map once the service ends
        List<Intent> started = new ArrayList<>(shadowOf((Application) RuntimeEnvironment.getApplication()).getAllStartedServices());
        // Starts without a component are dropped, so getComponent can be read on every remaining
        // intent.
        started.removeIf(i -> i.getComponent() == null);
        assertTrue(started.stream().anyMatch(
            i -> i.getComponent().getClassName().equals(TravelOrDestinationDownloadService.class.getName())));
        assertTrue(started.stream().anyMatch(i -> i.getComponent().getClassName().equals(OfflineMapsDownloadService.class.getName())
            && i.getIntExtra("STARTER_ACTION_KEY", 0) == 103));
    }

    @Test
    public void aChangedVoucherImageLeavesOneLinkToTheNewImage() throws Exception {
        Device.deviceHasPushToken();
        HomeScreen.open("HOTEL", "4321");
        EventBus.getDefault().register(this);
        server.change(data -> {
            JsonObject voucher = ServerRecords.itinerary(data, "ROOM214").getAsJsonArray("vouchers").get(0).getAsJsonObject();
            voucher.addProperty("backgroundImage", "{base}files/img/cover.png");
            voucher.addProperty("lastUpdate", 1714636800);
        });
        Device.forgetStartedServices();

        Device.push(Map.of("type", "UPDATE", "galsatiaId", "2001"));
        assertEquals(1, Device.runEachStartedServiceOffMain(ItineraryRefreshService.class));
        assertTrue("the refresh reports success", Screens.waitFor(() -> !events.isEmpty()));
        // Exactly one link row must remain for voucher 600, so the new image replaces the old link
        // instead of being added beside it.
        assertEquals(1L, Device.db().getVoucherDao().queryRawValue("SELECT COUNT(*) FROM voucher_to_fileasset WHERE voucherId = 600"));
        assertTrue(Device.db().getVoucherDao().findBackgroundImage(600).getUrl().endsWith("files/img/cover.png"));
    }

    @Test
    public void withdrawnTripIsRemovedAndTheOtherTripOrLoginOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.deviceHasPushToken();
        // The hotel stay is signed in and its screen closed first, so the device holds two trips
        // when the tour is withdrawn.
        HomeScreen.open("HOTEL", "4321").pause().stop().destroy();
        ActivityController<MainActivity> acme = HomeScreen.open("ACME", "ABC123");
        assertTrue(Screens.waitFor(() -> !ServerRecords.registrations("ACME-ABC123").isEmpty()));
        // Status 410 marks this trip as withdrawn in the server's data.
        server.change(data -> ServerRecords.trip(data, "ABC123").addProperty("status", 410));
        HomeScreen.forgetStartedActivities();

        Device.push(Map.of("type", "UPDATE", "galsatiaId", "1001"));
        Device.runEachStartedServiceOffMain(ItineraryRefreshService.class);

        Intent next = Screens.nextStartedActivity(app);
        assertNotNull("another screen opens", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // EXTRA_INTENT_ID carries the trip to show, and it must be the hotel stay's id, 2001.
        assertEquals("the hotel stay opens", 2001L, next.getLongExtra("EXTRA_INTENT_ID", -1));
        assertTrue("the withdrawn trip's screen closes", Screens.waitFor(() -> acme.get().isFinishing()));
        // Withdrawing the trip must enqueue exactly one RemoveTokensJobIntentService job. After it
        // runs, the tour's registration must leave the server while the hotel's stays.
        assertEquals(1, Device.runJobs(RemoveTokensJobIntentService.class));
        assertTrue("the device stops getting the trip's pushes", Screens.waitFor(() -> ServerRecords.registrations("ACME-ABC123").isEmpty()));
        assertFalse(ServerRecords.registrations("HOTEL-4321").isEmpty());

        // the last trip withdrawn too: back to the sign-in
        acme.pause().stop().destroy();
        // The hotel's home is opened from the intent the app started, so that trip becomes the
        // last one to withdraw.
        HomeScreen.open(next);
        server.change(data -> ServerRecords.trip(data, "ROOM214").addProperty("status", 410));
        HomeScreen.forgetStartedActivities();
        Device.push(Map.of("type", "UPDATE", "galsatiaId", "2001"));
        Device.runEachStartedServiceOffMain(ItineraryRefreshService.class);
        Intent login = Screens.nextStartedActivity(app);
        assertNotNull(login);
        // With no trip left, the screen the app opens must be the login.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
