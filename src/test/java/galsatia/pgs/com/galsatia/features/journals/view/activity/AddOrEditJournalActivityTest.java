/*
 * Exercises the note editor in two ways: started from the journal list to edit a note, and started
 * from a bare intent to pick a photo source. The edit test threads one intent through both
 * screens. The list fires it, the test starts the editor with it, and it is later handed back to
 * the list with the editor's result so the list refreshes; a sync then shows the change on the
 * server. The photo tests check only the intents the editor fires and, for an empty gallery
 * answer, the toast it shows.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.features.journals.Posts;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note's "Edit" loads it by uuid; the changed text is saved, listed and posted as an edit. */
@RunWith(RobolectricTestRunner.class)
public class AddOrEditJournalActivityTest extends ServerTest {

    /**
     * Puts the device offline after each test so network state never leaks into the next one.
     */
    @After
    public void networkGone() {
        Device.offline();
    }


    @Test
    public void editedNoteIsSavedListedAndPosted() throws Exception {
        JournalActivity journal = Posts.open();
        Posts.add(journal, "Sardines");
        // A person edits a note seconds after writing it: the app keeps a local edit over the server's copy only when it
        // is newer by the second (JournalRepository.updateExistingJournal).
        Thread.sleep(1000);
        // Choosing Edit makes the list start the editor. HomeScreen.next hands back that intent so
        // the test can start the editor itself and reuse the intent when returning the result.
        Posts.choose(journal, "Sardines", "Edit");
        Intent edit = HomeScreen.next();
        AddOrEditJournalActivity editor = HomeScreen.start(AddOrEditJournalActivity.class, edit).get();
        EditText text = editor.findViewById(R.id.noteEditText);
        // The field fills in asynchronously, so it is polled until it shows the chosen note's
        // text.
        assertTrue("the note is loaded", Screens.waitFor(() -> "Sardines".equals(text.getText().toString())));
        // The title is what tells edit mode apart from adding a new note.
        assertEquals(editor.getString(R.string.edit_note), editor.getTitle().toString());

        text.setText("Grilled sardines in Alfama");
        // Sending saves the note and finishes with RESULT_OK. The result intent stays on the
        // editor's shadow and is not delivered anywhere by itself.
        editor.findViewById(R.id.sendButton).performClick();
        assertTrue("saved and closed", Screens.waitFor(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Robolectric does not pass one activity's result to another, so the editor's result is
        // fed to the list under the same intent the list started it with.
        shadowOf(journal).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue("the list shows the edit", Screens.waitFor(() ->
            Posts.notes(journal).stream().anyMatch(n -> n.endsWith("| Grilled sardines in Alfama"))));
        // After the sync the server must hold the new text under the same author and day, and not
        // the old text, which shows the note was changed in place rather than added a second time.
        Posts.sync();
        assertTrue(Posts.onServer(server).toString(), Posts.onServer(server).contains("Jane: Grilled sardines in Alfama (day 1)"));
        assertFalse("the note itself changed", Posts.onServer(server).contains("Jane: Sardines (day 1)"));
    }

    @Test
    public void galleryAnswerWithoutPictureIsReported() throws Exception {
        Posts.open();
        // The editor is started directly with only the id extra, without going through the list
        // and without a note to edit.
        AddOrEditJournalActivity editor = HomeScreen.start(AddOrEditJournalActivity.class,
            new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddOrEditJournalActivity.class)
                .putExtra("EXTRA_INTENT_ID", 1001L)).get();
        editor.findViewById(R.id.photoButton).performClick();
        // Item 1 of the source dialog leads to the gallery. The chooser wraps the real pick
        // request in EXTRA_INTENT, which the next lines unwrap and check.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // An OK result whose intent carries no data has no picture, and the editor must report
        // that with a toast rather than fail.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(editor.getString(R.string.picked_image_not_available), ShadowToast.getTextOfLatestToast());
    }

    /** Android 13 and later never grant storage writes: the camera opens with the camera allowed alone. */
    @Test
    public void cameraOpensWithOnlyTheCameraAllowed() throws Exception {
        Posts.open();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.ComponentName camera = new android.content.ComponentName("camera", "camera.Camera");
        // Grants only the camera permission and registers an activity for the capture action, so
        // the capture intent can resolve on the test device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera,
            new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        AddOrEditJournalActivity editor = HomeScreen.start(AddOrEditJournalActivity.class,
            new Intent(app, AddOrEditJournalActivity.class).putExtra("EXTRA_INTENT_ID", 1001L)).get();
        editor.findViewById(R.id.photoButton).performClick();
        // Item 0 is the camera choice. The capture intent must carry EXTRA_OUTPUT, the place where
        // the camera writes the photo.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
    }
}
