/*
 * Covers a tour's journal page: notes listed with their authors, notes added inline or refused,
 * typed text kept across recreation, and a note shared and deleted. The server keeps notes between
 * tests, so each test uses its own note text and checks with contains rather than exact lists.
 * List rows end with author, separator and text, and server entries read author, text and day, so
 * checks match on those shapes.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.features.journals.Posts;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.Tour;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tour's posts of a day with their authors; a note added inline, shared and deleted reaches the replacement
 * server (which keeps the notes of earlier tests of this class).
 */
@RunWith(RobolectricTestRunner.class)
public class JournalActivityTest extends ServerTest {

    /**
     * Takes the device offline after each test so the next one starts from the same network state.
     */
    @After
    public void networkGone() {
        Device.offline();
    }


    /**
     * Text of the seeded note written by another author. It is used to find that note's row and
     * its entry on the server.
     */
    private static final String JOHNS = "Tram 28 was packed";

    @Test
    public void dayNotesShowAuthorsAndANewNoteIsPosted() throws Exception {
        JournalActivity journal = Posts.open();
        assertTrue(Posts.notes(journal).toString(), Posts.notes(journal).stream().anyMatch(n -> n.endsWith("John: | " + JOHNS)));
        // On another author's row the delete control is hidden; the next lines check it is visible
        // on the traveller's own note.
        assertEquals("only its author may change a note", View.GONE,
            Posts.row(journal, JOHNS).findViewById(R.id.deleteView).getVisibility());

        Posts.add(journal, "Pasteis de nata at Belem");
        // A newly added note appears first in the list, under the signed-in traveller's name.
        assertTrue(Posts.notes(journal).get(0), Posts.notes(journal).get(0).endsWith("Jane: | Pasteis de nata at Belem"));
        assertEquals(View.VISIBLE, Posts.row(journal, "Pasteis de nata at Belem").findViewById(R.id.deleteView).getVisibility());
        // The server entry includes the day, so this also checks the note was sent for day 1.
        assertTrue(Posts.onServer(server).toString(), Posts.onServer(server).contains("Jane: Pasteis de nata at Belem (day 1)"));
    }

    @Test
    public void aTypedNoteOutlivesRecreation() throws Exception {
        // Sets up the device by hand instead of using Posts.open, so the controller is kept and
        // can recreate the activity.
        Device.online();
        Device.deviceHasPushToken();
        ActivityController<JournalActivity> journal = HomeScreen.start(JournalActivity.class, HomeScreen.tap(Tour.home(), "Posts"));
        assertTrue(Screens.waitFor(() -> Posts.page(journal.get()) != null));
        ((EditText) Posts.page(journal.get()).requireView().findViewById(R.id.noteEditText)).setText("Half a note");
        // Recreation destroys and rebuilds the activity, so the half-typed text can only return
        // through saved state.
        journal.recreate();
        assertTrue(Screens.waitFor(() -> Posts.page(journal.get()) != null));
        Posts.list(journal.get());
        assertEquals("Half a note", ((EditText) Posts.page(journal.get()).requireView()
            .findViewById(R.id.noteEditText)).getText().toString());
    }

    @Test
    public void emptyOrTooLongNotesAreRefused() throws Exception {
        JournalActivity journal = Posts.open();
        int listed = Posts.notes(journal).size();
        Posts.write(journal, "");
        assertEquals(journal.getString(R.string.toast_empty_send), ShadowToast.getTextOfLatestToast());
        // 3001 characters is one over the limit. The 3000-character note below is accepted, so the
        // limit is inclusive at 3000.
        Posts.write(journal, String.join("", Collections.nCopies(3001, "a")));
        assertEquals(journal.getString(R.string.toast_text_too_long), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing added", listed, Posts.notes(journal).size());
        // Clearing the toasts lets the null check at the end prove that the accepted note raised
        // no toast.
        ShadowToast.reset();
        Posts.write(journal, String.join("", Collections.nCopies(3000, "a")));
        assertTrue("3000 characters are accepted", Screens.waitFor(() -> Posts.notes(journal).size() == listed + 1));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownNoteIsSharedAndDeletedEverywhere() throws Exception {
        JournalActivity journal = Posts.open();
        Posts.add(journal, "Sunset at Miradouro");
        assertTrue(Posts.onServer(server).contains("Jane: Sunset at Miradouro (day 1)"));

        Posts.choose(journal, "Sunset at Miradouro", "Share");
        // Share goes through a chooser, so the note text is read from the wrapped intent.
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sunset at Miradouro", String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT)));

        Posts.choose(journal, "Sunset at Miradouro", "Delete");
        assertTrue("gone from the list", Screens.waitFor(() -> Posts.notes(journal).stream().noneMatch(n -> n.endsWith("| Sunset at Miradouro"))));
        // The note leaves the list at once, but the server only drops it once the sync runs.
        Posts.sync();
        assertFalse("gone from the server", Posts.onServer(server).contains("Jane: Sunset at Miradouro (day 1)"));
        // Only the traveller's own note is removed; the other author's note stays on the server.
        assertTrue("another's note stays", Posts.onServer(server).contains("John: " + JOHNS + " (day 1)"));
    }
}
