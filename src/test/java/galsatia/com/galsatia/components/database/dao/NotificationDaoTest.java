/*
 * Checks the notification DAO and NotificationSync against the app's Room database. Sync keeps one
 * row per backend id and trip and updates it in place, storing a timed notification that is
 * already due as notified and making a changed one pending again. Read and pending state follow
 * the notified time, and type-based deletes stay within one trip. The notifications to send are
 * built from the messages that carry them. The static io helper, also used by MessageDaoTest, runs
 * each call off the main thread and blocks for its result.
 */
package galsatia.com.galsatia.components.database.dao;

import app.entity.DbMessage;
import app.entity.Notification;
import app.resource.Resource;
import app.sync.NotificationSync;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.MessageType;
import galsatia.pgs.com.galsatia.model.NotificationType;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notification table ("Travel.db") as the app writes it when it syncs a trip and as its screens query it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest extends ServerTest {
    private static final long TRIP = 7001, OTHER_TRIP = 7002;

    private GalsatiaDatabase room;
    private NotificationSync sync;
    private NotificationDao dao;

    /**
     * Setting up the login screen provides the database and the NotificationSync kept as its
     * preferences; the DAO is taken from the kept database afterwards.
     */
    @Before
    public void appSingletons() {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            room = c.get().galsatiaDatabase;
            sync = c.get().preferences;
        }
        dao = room.getActivityDao();
    }

    /** Room refuses the main thread (the test's); the app does this work on io threads too. */
    public static <T> T io(Callable<T> work) {
        // blockingGet waits for the io thread and returns the work's value or rethrows its
        // failure; callers with no result of their own return true.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Only the id and the departure and return dates are set on the trip handed to
     * storeNotification alongside each notification.
     */
    private static Itinerary trip(long id) {
        Itinerary trip = new Itinerary();
        trip.setId(id);
        trip.setDepartureDate(1_804_320_000L);
        trip.setReturnDate(1_804_924_800L);
        return trip;
    }

    /** As the trip's JSON maps them (GpsNotificationJson, TimeNotificationJson): tied to the trip. */
    private static Notification gps(long trip, long backendId, String content) {
        // The -1 is the same notified time that resetNotified restores below and that the
        // assertions read as not yet shown.
        return new Notification(0, backendId, content, null, NotificationType.GPS, -1, false, false, trip, null, null,
            38.79, -9.39, null, null, "Sintra", null, null, null, null, null);
    }

    private static Notification timed(long trip, long backendId, String content) {
        // no relativeTo: due at once (time 0)
        return new Notification(0, backendId, content, null, NotificationType.TIME, -1, false, false, trip, null, null,
            null, null, null, null, null, 0L, 3600L, null, null, null);
    }

    @Test
    public void syncStoresEachBackendNotificationOncePerTripAndUpdatesItInPlace() {
        io(() -> {
            // A second store of backend id 11 for the same trip replaces the content, while the
            // same id on the other trip gets its own row.
            sync.storeNotification(gps(TRIP, 11, "Welcome to Sintra"), trip(TRIP));
            sync.storeNotification(gps(TRIP, 11, "Welcome back to Sintra"), trip(TRIP));
            sync.storeNotification(gps(OTHER_TRIP, 11, "Welcome to Sintra"), trip(OTHER_TRIP));
            return true;
        });
        List<Notification> stored = io(() -> dao.getNotificationsByType(TRIP, NotificationType.GPS));
        assertEquals("one row per backend id and trip", 1, stored.size());
        assertEquals("the second sync updates it", "Welcome back to Sintra", stored.get(0).getContent());
        assertEquals(Long.valueOf(TRIP), stored.get(0).getItinerary());
        assertEquals("the other trip keeps its own", "Welcome to Sintra",
            io(() -> dao.getNotificationForItinerary(11, OTHER_TRIP)).getContent());

        // a timed notification already due is stored as notified; a changed one is pending and unread again
        assertTrue("due at once", io(() -> sync.storeNotification(timed(TRIP, 12, "Drinks at 7pm"), trip(TRIP))));
        // storeNotification returned true, and the row holds notified time 0 instead of -1, so it
        // is missing from the pending TIME list.
        Notification due = io(() -> dao.getNotificationForItinerary(12, TRIP));
        assertEquals(0L, due.getNotifiedAt());
        assertTrue("not pending", io(() -> dao.getNotificationsOfType(TRIP, NotificationType.TIME)).isEmpty());
        // Changing the content of id 12 sets the notified time back to -1, making it pending
        // again, and still leaves one row.
        io(() -> sync.storeNotification(timed(TRIP, 12, "Drinks at 8pm"), trip(TRIP)));
        Notification changed = io(() -> dao.getNotificationForItinerary(12, TRIP));
        assertEquals("Drinks at 8pm", changed.getContent());
        assertEquals(-1L, changed.getNotifiedAt());
        assertEquals(1, io(() -> dao.getNotificationsOfType(TRIP, NotificationType.TIME)).size());
        assertEquals(1, (int) io(() -> dao.countNotifications(12, TRIP)));
    }

    @Test
    public void readAndPendingStateFollowTheNotifiedTime() {
        // Two timed rows and one GPS row for the same trip; only the first gets a notified time,
        // and after clearSentNotifications that one reads as read while the pending one does not.
        long shown = io(() -> dao.insertNotification(timed(TRIP, 1, "shown")));
        long pending = io(() -> dao.insertNotification(timed(TRIP, 2, "pending")));
        long gps = io(() -> dao.insertNotification(gps(TRIP, 3, "near")));
        io(() -> {
            dao.setNotificationStatus((int) shown, 1_700_000_000_000L);
            dao.clearSentNotifications(TRIP).blockingAwait();
            return true;
        });
        assertTrue("a shown notification is read", io(() -> dao.getNotificationById(shown)).isRead());
        assertFalse("one not shown yet stays unread", io(() -> dao.getNotificationById(pending)).isRead());
        assertEquals("pending ones are the unshown", 1, io(() -> dao.getNotificationsOfType(TRIP, NotificationType.TIME)).size());

        // Puts the trip's TIME rows back to notified time -1 and unread.
        io(() -> { dao.resetNotified(TRIP, NotificationType.TIME); return true; });
        Notification reset = io(() -> dao.getNotificationById(shown));
        assertEquals("rescheduled", -1L, reset.getNotifiedAt());
        assertFalse(reset.isRead());

        // Naming TIME twice still returns each row once: 3 rows, the two timed ones and the GPS
        // one.
        assertEquals(3, io(() -> dao.observeNotificationsByTypes(TRIP, NotificationType.GPS, NotificationType.TIME,
            NotificationType.TIME).blockingGet()).size());
        // Removing the trip's TIME rows leaves the GPS row, and observeNotification for TIME then
        // gives a Resource with null data.
        io(() -> { dao.deleteNotificationsByType(TRIP, NotificationType.TIME); return true; });
        List<Notification> left = io(() -> dao.observeNotificationsByTypes(TRIP, NotificationType.GPS,
            NotificationType.TIME, NotificationType.AUTOOPENING).blockingGet());
        assertEquals("only the trip's timed ones go", 1, left.size());
        assertEquals(NotificationType.GPS, left.get(0).getType());
        assertNull(io(() -> dao.observeNotification(TRIP, NotificationType.TIME).blockingGet()).getData());
    }

    @Test
    public void shownNotificationsAreSentFromTheMessagesThatCarryThem() {
        // The NOTIFICATION message refers to the stored notification by its row id; the received
        // reply next to it carries none.
        long id = io(() -> dao.insertNotification(gps(TRIP, 3, "Welcome to Sintra")));
        MessageDao messages = room.getVoucherDao();
        io(() -> {
            messages.insertMessage(new DbMessage(0, null, TRIP, id, "Welcome to Sintra", MessageType.NOTIFICATION, 1_000L, false));
            messages.insertMessage(new DbMessage(0, "b-1", TRIP, null, "a reply", MessageType.RECEIVED, 2_000L, false));
            return true;
        });
        // Only the message carrying a notification id becomes a PostNotification, with the
        // notification's content and type name and the message time as an ISO timestamp. A trip
        // with no such message yields null data.
        Resource<List<PostNotification>> toSend = io(() -> dao.observeNotificationsToSend(TRIP).blockingGet());
        assertEquals("only the notification message", 1, toSend.getData().size());
        PostNotification sent = toSend.getData().get(0);
        assertEquals("Welcome to Sintra", sent.content);
        assertEquals("GPS", sent.type);
        assertEquals("sent at the message time", new org.joda.time.DateTime(1_000L).toDateTimeISO().toString(), sent.timestamp);
        assertNull("nothing for another trip", io(() -> dao.observeNotificationsToSend(OTHER_TRIP).blockingGet()).getData());
    }
}
