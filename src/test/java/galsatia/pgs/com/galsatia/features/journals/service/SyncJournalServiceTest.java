/*
 * Drives the journal screen while a second client changes the server's journal directly over HTTP,
 * then checks what a sync brings back to the list. Each test starts a journal page, provokes a
 * SyncJournalService start with a pull-to-refresh, and uses Device to count or run the queued
 * starts. The After hook takes the device offline so network state from one test does not carry
 * into the next.
 */
package galsatia.pgs.com.galsatia.features.journals.service;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import galsatia.pgs.com.galsatia.features.journals.Posts;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The journal sync pulls what the other travellers' phones posted to (and removed from) the replacement server;
 * on mobile data only it runs only when the traveller asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJournalServiceTest extends ServerTest {

    /**
     * Runs after every test, including failed ones, so a test that put the device online never
     * leaves it that way for the next.
     */
    @After
    public void networkGone() {
        Device.offline();
    }

    /** Another traveller's phone calls the server. */
    private static int call(String method, String path, String body) throws IOException {
        // The path is appended straight to the server's base URL, so that URL must end with a
        // slash. Every call is scoped to the one itinerary these tests use, and path may carry a
        // query string, as the DELETE below does.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "v3/api/itineraries/ACME-ABC123/" + path).openConnection();
        c.setRequestMethod(method);
        // Only a request with a body switches on output and sends JSON. A null body, as for
        // DELETE, sends the request line and headers only.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // getResponseCode performs the request and returns the status. An error status comes back
        // as a number rather than an exception, so callers can assert on it directly.
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    @Test
    public void refreshPullsNotesOthersPostedAndDropsOnesRemovedThere() throws Exception {
        JournalActivity journal = Posts.open();
        assertTrue(Posts.notes(journal).stream().anyMatch(n -> n.endsWith("| Tram 28 was packed")));
        String uuid = UUID.randomUUID().toString();
        // Posts a note as another device under a fresh random uuid, so a rerun never collides with
        // a note the server already holds.
        assertEquals(200, call("POST", "journal", "{\"user\":{\"deviceId\":\"maria-phone\",\"fullname\":\"Maria\"},"
            + "\"notes\":[{\"uuid\":\"" + uuid + "\",\"day\":1,\"content\":\"Fado in Mouraria\","
            + "\"lastUpdated\":1796200000,\"addedAt\":1796200000}]}"));
        // Removes on the server the note whose absence is checked at the end. The query parameter
        // carries that note's author name.
        assertEquals(200, call("DELETE", "journal/6f1d2c3b-4a5e-4f60-8a7b-9c0d1e2f3a4b?fullname=John", null));

        Posts.pullToRefresh(journal);
        // Confirms the refresh queued a sync before Posts.sync is called, so the list change that
        // follows can be tied to the refresh.
        assertTrue("the refresh starts a sync", Screens.waitFor(() -> Device.pendingServices(SyncJournalService.class) > 0));
        Posts.sync();
        // The current list is the failure message, so a timeout shows the rows. Rows end with
        // author, separator and text, so the suffix match pins both the author and the text.
        assertTrue(Posts.notes(journal).toString(), Screens.waitFor(() ->
            Posts.notes(journal).stream().anyMatch(n -> n.endsWith("Maria: | Fado in Mouraria"))));
        // Checked after the wait, so the removal is judged against the list the sync produced.
        assertFalse(Posts.notes(journal).stream().anyMatch(n -> n.endsWith("| Tram 28 was packed")));
    }

    @Test
    public void onMobileDataOnlyOnlyARefreshSyncs() throws Exception {
        Device.online(true);
        // Unlike the other test, this opens the journal by tapping Posts on the home screen, so
        // that opening the page is what is measured.
        JournalActivity journal = HomeScreen.start(JournalActivity.class, HomeScreen.tap(Tour.home(), "Posts")).get();
        assertTrue(Screens.waitFor(() -> Posts.page(journal) != null));
        Device.runEachStartedService(SyncJournalService.class); // the one the trip download started
        // A condition that never holds makes the wait run its whole period, which gives any sync
        // the screen would start time to be queued before the count.
        Screens.waitFor(() -> false);
        // runEachStartedService returns how many starts it ran, so zero means opening the posts
        // queued none.
        assertEquals("opening the posts does not sync", 0, Device.runEachStartedService(SyncJournalService.class));

        Posts.pullToRefresh(journal);
        assertTrue("a refresh forces the sync", Screens.waitFor(() -> Device.pendingServices(SyncJournalService.class) > 0));
    }
}
