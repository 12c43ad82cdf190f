/*
 * Tests the settings screen reached through the home screen's drawer. The first test picks the
 * first traveller in the sign-in prompt, turns notifications off and checks the stored flag. It
 * then renames the traveller and waits until the server records the new name. The second test
 * signs in to a stay with a booking and checks that each of its two form sections opens the login
 * screen in the matching form mode, with the stay's time zone.
 */
package galsatia.pgs.com.galsatia.features.settings.view;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.ServerRecords;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import galsatia.pgs.com.galsatia.SignIn;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.FormMode;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTest {

    /**
     * Clicks the settings entry in the drawer and builds the screen from the intent that click
     * started. A missing intent fails at the assertion rather than inside Robolectric.
     */
    private static SettingsActivity openSettings(MainActivity main) throws Exception {
        HomeScreen.drawer(main, R.string.menu_settings);
        Intent intent = Screens.nextStartedActivity(Device.app());
        assertNotNull(intent);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }


    /** Notifications switch (stored), and the traveller's name, renamed on the server from its card. */
    @Test
    public void notificationsAndTravellerName() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        AlertDialog who = (AlertDialog) HomeScreen.dialog("Who are you?");
        ListView clients = who.findViewById(R.id.clients_list);
        // Selects the first traveller in the Who are you? list and confirms. The Your name prompt
        // that follows is dismissed with its negative button, which leaves the name JANE DOE that
        // the card shows below.
        clients.performItemClick(clients.getAdapter().getView(0, null, clients), 0, 0);
        HomeScreen.click(who.getButton(DialogInterface.BUTTON_POSITIVE));
        HomeScreen.click(((AlertDialog) HomeScreen.dialog("Your name")).getButton(DialogInterface.BUTTON_NEGATIVE));

        SettingsActivity settings = openSettings(main);
        SwitchCompat notifications = settings.findViewById(R.id.switch_view);
        assertTrue(Screens.waitFor(notifications::isChecked));
        HomeScreen.click(notifications);
        // The flag is read with true as its default, so the assertion only passes if the key was
        // written as false.
        assertFalse(Device.app().getSharedPreferences("SettingsPrefManager", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true));

        assertTrue("the traveller's card", Screens.waitFor(() -> settings.findViewById(R.id.settings_card_client_name).getVisibility() == View.VISIBLE));
        EditText name = settings.findViewById(R.id.edittext_client_name);
        assertEquals("JANE DOE", name.getText().toString());
        name.setText("Janie");
        // Done on the keyboard commits the edit. The wait then polls the server until the friendly
        // name for JANE DOE on ABC123 is Janie.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("renamed on the server", Screens.waitFor(() -> "Janie".equals(ServerRecords.friendlyName("ABC123", "JANE DOE"))));
    }

    /** A stay with a booking offers its details and dates forms (the sign-in's forms, in that mode). */
    @Test
    public void stayOffersItsBookingForms() throws Exception {
        // The guest's booking: the name, e-mail and dates given on the sign-in's form pages.
        SettingsActivity settings = openSettings(HomeScreen.open(SignIn.signIn("HOTEL", "Ana Silva", "ana@example.com", "ROOM214")).get());
        View details = settings.findViewById(R.id.settings_edit_details);
        View dates = settings.findViewById(R.id.settings_edit_dates);
        assertTrue(Screens.waitFor(() -> details.getVisibility() == View.VISIBLE && dates.getVisibility() == View.VISIBLE));
        assertEquals("Booking details", ((TextView) details.findViewById(R.id.settings_section_header)).getText().toString());
        assertEquals("Stay dates", ((TextView) dates.findViewById(R.id.settings_section_header)).getText().toString());
        // Each section view is paired with the form mode its button must open, so a single loop
        // checks both sections.
        Object[][] forms = {{details, FormMode.DETAILS}, {dates, FormMode.DATES}};
        for (Object[] form : forms) {
            HomeScreen.click(((View) form[0]).findViewById(R.id.settings_section_text_button));
            Intent intent = Screens.nextStartedActivity(Device.app());
            assertNotNull(intent);
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            // The form mode arrives as a short extra. The default of -1 makes a missing extra fail
            // against the mode's value.
            assertEquals(((FormMode) form[1]).getValue(), intent.getShortExtra("FORM_MODE", (short) -1));
            assertEquals("Europe/Lisbon", intent.getStringExtra("TIMEZONE_ID"));
        }
    }
}
