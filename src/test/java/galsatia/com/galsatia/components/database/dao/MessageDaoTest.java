/*
 * Checks the message DAO against the app's Room database. It covers unread totals and one
 * conversation per trip, own messages stored as sent and read, clearing a trip's unread state
 * without deleting rows, and deleting a trip's messages. It also covers a sync that adds only the
 * backend messages not already stored. Every DAO call goes through NotificationDaoTest's io
 * helper, because Room refuses the test's main thread.
 */
package galsatia.com.galsatia.components.database.dao;

import app.entity.DbMessage;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.MessageType;
import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import messages.Message;
import messages.MessagingThread;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static galsatia.com.galsatia.components.database.dao.NotificationDaoTest.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat messages table ("Travel.db") as the push service, the chat and the home badge use it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest extends ServerTest {
    private static final long TRIP = 7001, OTHER_TRIP = 7002;

    private MessageDao dao;

    /**
     * Setting up the login screen builds the app's database; the DAO is taken from it before the
     * controller closes.
     */
    @Before
    public void appSingletons() {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            dao = c.get().galsatiaDatabase.getVoucherDao();
        }
    }

    /**
     * Builds an unread received message; the sync test relies on the row id that insertMessage
     * returns rather than the 0 given here.
     */
    private static DbMessage received(long trip, String backendId, String text, long at) {
        return new DbMessage(0, backendId, trip, null, text, MessageType.RECEIVED, at, false);
    }

    @Test
    public void unreadCountsAndThreadsFollowWhatWasRead() {
        io(() -> {
            dao.insertMessage(received(TRIP, "r1", "Your room is ready", 1_000));
            dao.insertMessage(received(TRIP, "r2", "Breakfast until 10", 2_000));
            dao.insertMessage(received(OTHER_TRIP, "r3", "Welcome", 1_500));
            dao.sendMessage("s1", TRIP, "Thanks!", 3_000).blockingAwait();
            return true;
        });
        // Trip 7001 has two unread received messages and trip 7002 has one, and the message sent
        // through sendMessage adds nothing, giving 3.
        assertEquals("an own message is never unread", 3, (int) io(() -> dao.observeUnreadTotal().blockingFirst()));
        List<MessagingThread> threads = io(() -> dao.observeConversations().blockingFirst());
        assertEquals("one thread per trip", 2, threads.size());
        for (MessagingThread t : threads) assertEquals(t.getItineraryId() == TRIP ? 2 : 1, t.getUnreadCount());

        // The trip's three rows are its two received messages and the sent one, which is stored as
        // SENT and already read.
        List<DbMessage> trip = io(() -> dao.getMessagesForItinerary(TRIP));
        assertEquals(3, trip.size());
        DbMessage own = trip.stream().filter(m -> "s1".equals(m.getBackendId())).findFirst().get();
        assertEquals(MessageType.SENT, own.getType());
        assertTrue(own.isRead());

        // After the call, trip 7001 counts no unread messages, leaving the other trip's 1, and all
        // 4 rows remain.
        io(() -> { dao.clearSentMessages(TRIP).blockingAwait(); return true; });
        assertEquals("the other trip's stays unread", 1, (int) io(() -> dao.observeUnreadTotal().blockingFirst()));
        assertEquals("reading deletes nothing", 4, (int) io(() -> dao.getMessageCount().blockingGet()));

        io(() -> { dao.deleteForItinerary(TRIP); return true; }); // a trip removed from the device
        assertEquals("its messages go with it", 1, (int) io(() -> dao.getMessageCount().blockingGet()));
    }

    @Test
    public void syncAddsOnlyMissingMessagesAndKeepsBackendIds() {
        // A message written on the device that has no backend id yet; the returned row id
        // identifies it.
        long local = io(() -> dao.insertMessage(new DbMessage(0, null, TRIP, null, "Is the spa open?", MessageType.SENT, 1_000, true)));
        io(() -> {
            // updateBackendIds gives that row the backend id m1, so the sync treats m1 as already
            // stored. Of the three synced items only m2 is added, and the NOTIFICATION one is not
            // stored among the trip's messages, leaving 2 rows.
            dao.updateBackendIds(Arrays.asList(new Pair<>(local, "m1"))).blockingAwait();
            dao.createMissingMessages(TRIP, Arrays.asList(
                new DbMessage(0, "m1", TRIP, null, "Is the spa open?", MessageType.SENT, 1_000, true),
                received(TRIP, "m2", "Until 9pm", 2_000),
                new DbMessage(0, "n1", TRIP, null, "Check-out tomorrow", MessageType.NOTIFICATION, 1_500, false)
            )).blockingGet();
            return true;
        });
        List<DbMessage> stored = io(() -> dao.getMessagesForItinerary(TRIP));
        assertEquals("the stored one is not added twice, notifications are not messages", 2, stored.size());
        assertEquals("m1", stored.stream().filter(m -> m.getId() == local).findFirst().get().getBackendId());

        // Summaries are ordered by time, so the message at 1000 comes before the one at 2000.
        List<Message> summaries = io(() -> dao.observeMessageSummaries(TRIP).blockingFirst());
        assertEquals("oldest first", "Is the spa open?", summaries.get(0).getText());
        assertEquals("Until 9pm", summaries.get(1).getText());
        assertNull(summaries.get(1).getUrl());
        assertTrue(io(() -> dao.getMessagesForItinerary(OTHER_TRIP)).isEmpty());
    }
}
