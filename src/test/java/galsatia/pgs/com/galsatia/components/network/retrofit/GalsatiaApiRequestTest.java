/*
 * Posts a journal note through the app's own API object to the replacement trip server, then reads
 * the trip's journal back and checks the note survived the round trip. The API object is taken
 * from a created FlightsRefreshService, so the Gson and HTTP clients in use are the ones the app
 * injects.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit;

import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalJson;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalResponse;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalUserJson;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;
import galsatia.pgs.com.galsatia.model.journal.Journal;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's journal calls (its Retrofit interface with the app's own Gson and clients) against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class GalsatiaApiRequestTest extends ServerTest {

    @Test
    public void aPostedJournalNoteIsReadBack() {
        // the app's API object, as the DI graph injects it into a service
        GalsatiaApiRequest api = Robolectric.buildService(FlightsRefreshService.class).create().get().api;
        // A random uuid keeps this note apart from any note the server already lists, and it is
        // how the read-back finds the note.
        String uuid = UUID.randomUUID().toString();
        Journal note = new Journal();
        note.setUuid(uuid);
        note.setDay(2);
        note.setContent("Tram 28 up to the castle");
        PostJournalJson json = PostJournalJson.Companion.fromJournal(note);
        json.setLastUpdated(1_714_550_400L);

        // subscribeOn moves the network call onto the io scheduler. blockingGet makes the test
        // thread wait for the single result, or throws the call's error.
        PostJournalResponse posted = api.postJournal("ACME-ABC123",
                new JournalRequestBody(new PostJournalUserJson("a1b2c3d4e5f60789", "Jane Doe"), Collections.singletonList(json)))
            .subscribeOn(Schedulers.io()).blockingGet();
        // The server must reject nothing, echo the note's uuid, and give the note a web page under
        // its own base URL.
        assertEquals(0, posted.getInvalidNotes().length);
        assertEquals(UUID.fromString(uuid), posted.getValidNotes()[0].uuid);
        assertTrue("the note gets its web page", posted.getValidNotes()[0].webpageUrl.startsWith(server.baseUrl()));

        // orElseThrow turns a missing note into an assertion failure with a readable message.
        Journal read = api.getJournal("ACME-ABC123").subscribeOn(Schedulers.io()).blockingGet().getNotes().stream()
            .filter(n -> uuid.equals(n.getUuid())).findFirst().orElseThrow(() -> new AssertionError("note not listed"));
        assertEquals("Tram 28 up to the castle", read.getContent());
        assertEquals(Integer.valueOf(2), read.getDay());
    }
}
