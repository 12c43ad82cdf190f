/*
 * Checks the inbox that lists conversations across saved trips. The tour's conversation is stored
 * once its messages are opened, and it then appears in the stay's inbox, titled with the tour's
 * trip name. Tapping that conversation asks before switching trips. The tour is opened first and
 * the stay second, so the stay is the current trip when the inbox opens. waitForDialog is used for
 * both the Cancel step and the OK step.
 */
package galsatia.pgs.com.galsatia.features.messages.threads;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversations of all saved trips, opened from a conversation's inbox icon. */
@RunWith(RobolectricTestRunner.class)
public class MessagingThreadsActivityTest extends ServerTest {

    @Test
    public void listsTheTripsConversationsAndSwitchesToOne() throws Exception {
        // The tour's conversation (the operator's welcome) is on the phone once its messages were opened.
        Device.online();
        MainActivity tour = HomeScreen.open("ACME", "ABC123").get();
        MessagesActivity tourMessages = HomeScreen.start(MessagesActivity.class, HomeScreen.tap(tour, "Messages")).get();
        RecyclerView tourList = tourMessages.findViewById(R.id.messages_list);
        // Waiting for the welcome row ensures the tour's conversation is stored before the stay is
        // opened.
        HomeScreen.waitForRow(tourList, "Welcome! Write to us here any time.");

        // Then the stay: its conversation shows the inbox, which lists the other trips' conversations.
        MainActivity stay = HomeScreen.open("HOTEL", "4321").get();
        MessagesActivity messages = HomeScreen.start(MessagesActivity.class, HomeScreen.tap(stay, "Messages")).get();
        // The inbox item may appear only after the screen has loaded, so its visibility is polled
        // before the click.
        assertTrue("the inbox shows", Screens.waitFor(() -> {
            android.view.MenuItem inbox =
                ((androidx.appcompat.widget.Toolbar) messages.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_inbox);
            return inbox != null && inbox.isVisible();
        }));
        shadowOf(messages).clickMenuItem(R.id.action_inbox);
        // The menu click starts the threads activity, and HomeScreen.next yields that intent.
        MessagingThreadsActivity threads = HomeScreen.start(MessagingThreadsActivity.class, HomeScreen.next()).get();
        RecyclerView list = threads.findViewById(R.id.recycler_view);
        View tourThread = HomeScreen.waitForRow(list, "Welcome! Write to us here any time.");
        // The row found by its last message must be titled with the tour's trip name.
        assertEquals("titled with its trip's name", "Lisbon", ((TextView) tourThread.findViewById(R.id.messaging_thread_title)).getText().toString());

        // Another trip's conversation asks first; Cancel keeps the current trip.
        tourThread.performClick();
        AlertDialog ask = waitForDialog();
        assertEquals("Switch to the trip Lisbon?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels the switch, so no activity may be started afterwards.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting for the dialog to close means waitForDialog below cannot return this same
        // dismissed dialog.
        Screens.waitFor(() -> !ask.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // OK switches to that trip and opens its conversation.
        tourThread.performClick();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = HomeScreen.next();
        assertEquals(MessagesActivity.class.getName(), opened.getComponent().getClassName());
        // The opened conversation must carry the tour's itinerary id, 1001, in EXTRA_INTENT_ID.
        // The default of -1 would show that the extra is missing.
        assertEquals(1001L, opened.getLongExtra("EXTRA_INTENT_ID", -1));
    }

    /**
     * Returns the latest dialog once it is an AlertDialog and is showing. Any other dialog type,
     * or a hidden one, keeps the poll going, and the test fails if none appears.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        AlertDialog[] shown = {null};
        assertTrue("a dialog asks", Screens.waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        }));
        return shown[0];
    }
}
