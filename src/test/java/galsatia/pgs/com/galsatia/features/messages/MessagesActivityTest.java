/*
 * Exercises the stay's message screen opened from the home Messages button. It covers sending, the
 * server's copy of the message, a draft kept across a closed screen, and the refusal of blank and
 * too-long input. Each test opens the stay through StayHome, taps Messages, starts
 * MessagesActivity, and waits for the input layout to be shown before typing. The trip record read
 * with StayHome.serverTrip is what proves whether a message was sent.
 */
package galsatia.pgs.com.galsatia.features.messages;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import com.google.gson.JsonArray;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stay's conversation with the hotel, opened from the home screen's Messages button. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest extends ServerTest {

    @Test
    public void sendsStoresAndShowsAMessageAndKeepsDrafts() throws Exception {
        MainActivity home = StayHome.open().get();
        Intent intent = HomeScreen.tap(home, "Messages");
        ActivityController<MessagesActivity> screen = HomeScreen.start(MessagesActivity.class, intent);
        MessagesActivity messages = screen.get();
        EditText input = messages.findViewById(R.id.messages_input);
        assertTrue(Screens.waitFor(() -> messages.findViewById(R.id.messages_input_layout).isShown()));
        input.setText("Is breakfast included?");
        // Send becomes enabled once the input holds non-blank text.
        assertTrue(messages.findViewById(R.id.messages_send).isEnabled());
        messages.findViewById(R.id.messages_send).performClick();
        RecyclerView list = messages.findViewById(R.id.messages_list);
        // The sent text must appear as a row in the list, and then the input must clear.
        HomeScreen.waitForRow(list, "Is breakfast included?");
        assertTrue("the input clears after sending", Screens.waitFor(() -> input.getText().length() == 0));
        // The server must hold exactly one message for the trip, carrying the typed text.
        JsonArray stored = StayHome.serverTrip(server).getAsJsonArray("messages");
        assertEquals(1, stored.size());
        assertEquals("Is breakfast included?", stored.get(0).getAsJsonObject().get("message").getAsString());

        // A typed message is kept as the trip's draft when the screen closes, and is back when it opens again.
        input.setText("Can I check out late");
        // it is stored as it is typed (a phone's user takes longer to close the screen than that store takes)
        assertTrue(Screens.waitFor(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(messages)
            .getAll().containsValue("Can I check out late")));
        // Moving the controller through pause, stop and destroy closes the screen as the system
        // would, and the draft must survive that.
        screen.pause().stop().destroy();
        // A new Messages tap from the same home starts a fresh activity, which must show the draft
        // in its input.
        MessagesActivity again = HomeScreen.start(MessagesActivity.class, HomeScreen.tap(home, "Messages")).get();
        EditText draft = again.findViewById(R.id.messages_input);
        assertTrue(Screens.waitFor(() -> "Can I check out late".contentEquals(draft.getText())));
        // The conversation shows again and stays once it has been marked read and synced.
        RecyclerView againList = again.findViewById(R.id.messages_list);
        HomeScreen.waitForRow(againList, "Is breakfast included?");
        // Ten rounds of advancing the main looper by 100 ms and sleeping 100 ms give the mark-read
        // and sync work about a second on both clocks. After that, the row must still be listed.
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("read messages are kept", HomeScreen.row(againList, "Is breakfast included?") != null);
    }

    @Test
    public void refusesEmptyAndTooLongMessages() throws Exception {
        MainActivity home = StayHome.open().get();
        MessagesActivity messages = HomeScreen.start(MessagesActivity.class, HomeScreen.tap(home, "Messages")).get();
        EditText input = messages.findViewById(R.id.messages_input);
        assertTrue(Screens.waitFor(() -> messages.findViewById(R.id.messages_input_layout).isShown()));
        // Counts the stored messages first, so the end of the test can check that none were added.
        int sentBefore = StayHome.serverTrip(server).getAsJsonArray("messages").size();

        // Blank input: Send is off, and a tap sends nothing.
        input.setText("   ");
        assertFalse(messages.findViewById(R.id.messages_send).isEnabled());
        // A tap on the disabled Send button must send nothing.
        messages.findViewById(R.id.messages_send).performClick();

        // Over 3000 characters: refused with the validator's message, nothing sent.
        input.setText("a".repeat(3001));
        // 3001 characters is one over the 3000 limit, so the tap shows the validator's toast
        // instead of sending.
        messages.findViewById(R.id.messages_send).performClick();
        assertTrue(Screens.waitFor(() -> "This message is too long.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("neither was sent", sentBefore, StayHome.serverTrip(server).getAsJsonArray("messages").size());
        // The refused text stays in the input, all 3001 characters.
        assertEquals("the text stays for editing", 3001, input.getText().length());
    }
}
