/*
 * Drives Do not disturb for the stay. The test signs in, taps the home button, sets a duration on
 * the picker, sends a room number and then cancels, checking the server's stored trip after each
 * change. The screen is destroyed and started again from the same intent to show the pending
 * request comes back from the phone. The cancel step depends on the request made earlier in the
 * same test.
 */
package galsatia.pgs.com.galsatia.features.dnd.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import com.appex.oliverstravels.R;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Do not disturb for the stay's room, set and cancelled from the home screen's button. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbActivityTest extends ServerTest {

    @Test
    public void requestsAndCancelsDoNotDisturb() throws Exception {
        Intent intent = HomeScreen.tap(StayHome.open().get(), "Do not disturb");
        ActivityController<DoNotDisturbActivity> screen = HomeScreen.start(DoNotDisturbActivity.class, intent);
        DoNotDisturbActivity dnd = screen.get();
        View request = dnd.findViewById(R.id.dnd_request_timer);
        assertTrue(dnd.findViewById(R.id.settings_layout).isShown());
        // With no duration chosen, the Request button stays disabled.
        assertFalse("Request waits for a duration", request.isEnabled());

        // The duration picker opens from the timer ring. Almost a day crosses the stay's 22:30 cut-off.
        dnd.findViewById(R.id.dnd_progress_view).performClick();
        TimePicker picker = dnd.findViewById(R.id.dnd_time_picker);
        assertTrue(picker.isShown());
        // A duration of 23:59 from now would pass the 22:30 cut-off, so Request stays disabled and
        // the refusal text shows.
        picker.setHour(23);
        picker.setMinute(59);
        assertFalse(request.isEnabled());
        TextView refused = dnd.findViewById(R.id.dnd_valid_time_negative);
        assertEquals(View.VISIBLE, refused.getVisibility());
        assertEquals("Do not disturb must end before 22:30.", refused.getText().toString());

        // Half an hour is accepted: the tests' clock stands in the morning (app/pom.xml), far from the cut-off.
        picker.setHour(0);
        // Hour 0, minute 30 is 30 minutes, which the server records as 30 × 60 = 1800.
        picker.setMinute(30);
        assertTrue(request.isEnabled());
        ((EditText) dnd.findViewById(R.id.edit_message)).setText("214");
        request.performClick();

        TextView status = dnd.findViewById(R.id.dnd_status_text);
        assertTrue("the request is shown waiting", Screens.waitFor(() -> status.isShown()));
        assertEquals("Waiting for confirmation", status.getText().toString());
        // The typed room number shows in the status view and is also what the server receives.
        assertEquals("214", ((TextView) dnd.findViewById(R.id.room_number)).getText().toString());
        JsonObject sent = StayHome.serverTrip(server).getAsJsonObject("doNotDisturb");
        assertEquals("214", sent.get("roomNumber").getAsString());
        assertEquals(1800, sent.get("time").getAsInt());

        // The request is kept on the phone: the screen shows it again when reopened.
        screen.pause().stop().destroy();
        // Reusing the intent starts a fresh activity, so the waiting status can only come from
        // data kept on the phone.
        DoNotDisturbActivity again = HomeScreen.start(DoNotDisturbActivity.class, intent).get();
        assertTrue(Screens.waitFor(() -> again.findViewById(R.id.dnd_status_layout).isShown()));

        again.findViewById(R.id.dnd_cancel_timer).performClick();
        assertTrue("the form is back", Screens.waitFor(() -> again.findViewById(R.id.settings_layout).isShown()));
        // Cancelling removes the whole doNotDisturb object from the server record.
        assertFalse("cancelled on the server", StayHome.serverTrip(server).has("doNotDisturb"));
    }
}
