/*
 * Walks the sign-in screens against the test server. It covers the operator code page, the
 * passcode page, a stay operator's name, e-mail and date forms, the details form forced at
 * start-up, and the add-trip flow that returns a result to a caller. Each test builds
 * LoginActivity through SignIn or Robolectric and closes the controller with try-with-resources.
 * Outcomes are read from the views and dialogs on screen, from the intents the app starts, and
 * from the server snapshot JSON of passcode requests, trips and devices. ShadowFcmToken supplies
 * the token the device-registration check looks for.
 */
package galsatia.pgs.com.galsatia.features.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.appex.oliverstravels.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.start.StartActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and downloading a trip through the real login screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFcmToken.class)
public class LoginActivityTest extends ServerTest {

    /**
     * Extra that carries the itinerary id to the home screen and back to a caller. Reads use -1 as
     * the default, so a missing extra shows up as no trip.
     */
    private static final String EXTRA_ITINERARY = "EXTRA_INTENT_ID";

    // ---- operator code ------------------------------------------------------------------------------------------

    @Test
    public void operatorCodeOpensThePasscodePage() throws Exception {
        // try-with-resources closes the controller, so the activity is torn down even when an
        // assertion fails.
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            LoginActivity login = c.get();
            View next = login.findViewById(R.id.login_next_button);
            EditText code = login.findViewById(R.id.login_user_id_edit_text);
            assertFalse("Next waits for a code", next.isEnabled());
            // A code made only of spaces does not count, so Next stays disabled.
            code.setText("   ");
            assertFalse("blank is no code", next.isEnabled());
            // Leading spaces are removed as the text changes, so the field reads back without
            // them.
            code.setText(" HOTEL");
            assertEquals("leading spaces go while typing", "HOTEL", code.getText().toString());
            assertTrue(next.isEnabled());
            next.performClick();
            assertTrue("the passcode page follows", Screens.waitFor(() -> SignIn.passcodeShown(login)));
            // The stay operator's passcode page offers Skip; the tour operator test below checks
            // that Skip is hidden.
            assertTrue("a stay operator offers to skip the passcode", login.findViewById(R.id.login_passcode_skip_button).isShown());
        }
    }

    @Test
    public void unknownOperatorCodeIsNotRecognised() throws Exception {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            LoginActivity login = c.get();
            // The failure appears in an error dialog, which errorMessage reads, and the page stays
            // on the operator code.
            SignIn.enterOperatorCode(login, "NOSUCHOP");
            assertEquals(login.getString(R.string.error_itinerary_not_recognised), errorMessage());
            assertFalse(SignIn.passcodeShown(login));
        }
    }

    // ---- passcode and download ----------------------------------------------------------------------------------

    @Test
    public void passcodeDownloadsTheTripAndOpensItsHome() throws Exception {
        // signIn returns the intent started for the home screen.
        Intent home = SignIn.signIn("ACME", "ABC123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The newly-logged extra marks this as a first sign-in.
        assertTrue("a first login", home.getBooleanExtra("EXTRA_NEWLY_LOGGED", false));
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            // A fresh login screen is built only to reach its database and look up the id the home
            // intent carries. A missing extra reads as -1, finds no row and fails the null check.
            Itinerary trip = c.get().db.getItineraryDao().queryForId(home.getLongExtra(EXTRA_ITINERARY, -1));
            assertNotNull("the trip the home screen opens is stored", trip);
            assertEquals("Lisbon", trip.getTitle());
            assertEquals("ACME", trip.getOperatorCode());
        }
    }

    @Test
    public void wrongOrUnreadyPasscodeIsReported() throws Exception {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            LoginActivity login = c.get();
            SignIn.enterOperatorCode(login, "ACME");
            assertTrue(Screens.waitFor(() -> SignIn.passcodeShown(login)));
            assertFalse("Submit waits for a passcode", login.findViewById(R.id.login_passcode_submit_button).isEnabled());
            assertFalse("a tour operator has no skip", login.findViewById(R.id.login_passcode_skip_button).isShown());

            SignIn.enterPasscode(login, "WRONG1");
            // Each message names the server status the passcode triggers. Statuses 404 and 410
            // give the same not-recognised text, while 406 gives its own.
            assertEquals("404", login.getString(R.string.error_itinerary_not_recognised), errorMessage());
            // Each error dialog is closed before the next attempt so that errorMessage reads the
            // new one.
            dismissDialog();
            SignIn.enterPasscode(login, "OLD999");
            assertEquals("410", login.getString(R.string.error_itinerary_not_recognised), errorMessage());
            dismissDialog();
            SignIn.enterPasscode(login, "NOTREADY");
            assertEquals("406", login.getString(R.string.error_itinerary_not_ready), errorMessage());
            // After a failure the passcode page stays open and no other screen has been started.
            assertTrue("the traveller can try again", SignIn.passcodeShown(login));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        }
    }

    // ---- name & e-mail, stay dates ---------------------------------------------------------------------------

    /** Operator HOTEL (a stay), then Skip on the passcode page: the name & e-mail form. */
    private static LoginActivity skipToNameForm(ActivityController<LoginActivity> c) throws Exception {
        // Shared start for the stay forms: the stay operator code, then the passcode page, then
        // Skip.
        LoginActivity login = c.get();
        SignIn.enterOperatorCode(login, "HOTEL");
        assertTrue(Screens.waitFor(() -> SignIn.passcodeShown(login)));
        login.findViewById(R.id.login_passcode_skip_button).performClick();
        assertTrue("Skip opens the name form", Screens.waitFor(() -> SignIn.shown(login, R.id.login_form_name_edit_text)));
        return login;
    }

    @Test
    public void nameFormNeedsANameAndAValidEmail() throws Exception {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            LoginActivity login = skipToNameForm(c);
            EditText name = login.findViewById(R.id.login_form_name_edit_text);
            EditText email = login.findViewById(R.id.login_form_email_edit_text);
            View next = login.findViewById(R.id.nextButton);
            assertTrue("skipping is offered while signing in", login.findViewById(R.id.login_form_name_skip_button).isShown());
            name.setText("Ana Silva");
            // An address with no domain suffix after the at sign is rejected.
            email.setText("ana@b");
            assertFalse("an incomplete e-mail", next.isEnabled());
            email.setText("ana@example.org");
            // A name of only whitespace disables Next even when the e-mail is valid.
            name.setText(" ");
            assertFalse("a blank name", next.isEnabled());
            name.setText("Ana Silva");
            assertTrue(next.isEnabled());
            next.performClick();
            assertTrue("the stay dates follow", Screens.waitFor(() -> SignIn.shown(login, R.id.login_form_dates_start_text)));
        }
    }

    @Test
    public void stayDatesRequestAPasscode() throws Exception {
        try (ActivityController<LoginActivity> c = SignIn.loginScreen()) {
            LoginActivity login = skipToNameForm(c);
            ((EditText) login.findViewById(R.id.login_form_name_edit_text)).setText("Ana Silva");
            ((EditText) login.findViewById(R.id.login_form_email_edit_text)).setText("ana@example.org");
            login.findViewById(R.id.nextButton).performClick();
            assertTrue(Screens.waitFor(() -> SignIn.shown(login, R.id.login_form_dates_start_text)));

            TextView start = login.findViewById(R.id.login_form_dates_start_text);
            TextView end = login.findViewById(R.id.login_form_dates_end_text);
            DatePicker startPicker = login.findViewById(R.id.login_form_dates_start_picker);
            DatePicker endPicker = login.findViewById(R.id.login_form_dates_end_picker);
            View next = login.findViewById(R.id.form_dates_next);
            assertFalse("Next waits for the dates", next.isEnabled());
            // Tapping each date field shows its picker, and the test then sets the picker
            // directly.
            start.performClick();
            // DatePicker months count from zero, so month 2 comes out as 03 in the request checked
            // below.
            startPicker.updateDate(2027, 2, 10);
            end.performClick();
            endPicker.updateDate(2027, 2, 10);
            // A stay that ends on its start day is refused. Moving the end three days later
            // enables Next.
            assertFalse("the stay must end after it starts", next.isEnabled());
            endPicker.updateDate(2027, 2, 13);
            assertTrue(next.isEnabled());
            next.performClick();

            assertTrue("back to the passcode page", Screens.waitFor(() -> SignIn.passcodeShown(login)));
            // The snapshot keeps every passcode request, so the last one belongs to this test even
            // if earlier tests added others.
            JsonArray requests = server.snapshot().getAsJsonArray("passcodeRequests");
            assertNotNull("the server got a passcode request", requests);
            JsonObject request = requests.get(requests.size() - 1).getAsJsonObject();
            assertEquals("Ana Silva", request.get("name").getAsString());
            assertEquals("ana@example.org", request.get("email").getAsString());
            assertEquals("HOTEL", request.get("operatorCode").getAsString());
            // Dates are sent as day-month-year with two-digit day and month, e.g. picker day 10
            // and month 2 give 10-03.
            assertEquals("10-03-2027", request.get("startDate").getAsString());
            assertEquals("13-03-2027", request.get("endDate").getAsString());
        }
    }

    // ---- required personal details ------------------------------------------------------------------------------

    @Test
    public void requiredPersonalDetailsAreConfirmedBeforeTheStayOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed in with its passcode alone, the stay's booking has no name or e-mail (its mandatory fields).
        long stay = SignIn.signIn("HOTEL", "4321").getLongExtra(EXTRA_ITINERARY, -1);
        // Starting the launcher with a stored stay that lacks its details must route to the login
        // form rather than home.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent form = Screens.nextStartedActivity(app);
        assertNotNull(form);
        assertEquals("the launcher asks for the details", LoginActivity.class.getName(), form.getComponent().getClassName());

        // Building the login from the launcher's own intent is what the next checks rely on: it
        // opens straight on the name page, and Skip is not shown.
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, form).setup()) {
            LoginActivity login = c.get();
            assertTrue("the name page", Screens.waitFor(() -> SignIn.shown(login, R.id.login_form_name_edit_text)));
            assertFalse("the form cannot be skipped", login.findViewById(R.id.login_form_name_skip_button).isShown());
            View next = login.findViewById(R.id.nextButton);
            ((EditText) login.findViewById(R.id.login_form_name_edit_text)).setText("Ana Silva");
            // Both fields are required, so a name alone leaves Next disabled.
            assertFalse("the e-mail is missing", next.isEnabled());
            ((EditText) login.findViewById(R.id.login_form_email_edit_text)).setText("ana@example.org");
            assertTrue(next.isEnabled());
            next.performClick();

            // Sending the details completes the sign-in, and the home intent must carry the same
            // stay id as the earlier sign-in.
            Intent home = Screens.nextStartedActivity(app);
            assertNotNull("the stay opens once the details are sent", home);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(stay, home.getLongExtra(EXTRA_ITINERARY, -1));
            // hotelTrip finds the stay's record in the snapshot. Its personalDetails object holds
            // what the download confirmation sent.
            JsonObject details = hotelTrip().getAsJsonObject("personalDetails");
            assertNotNull("the server got the download confirmation", details);
            assertEquals("Ana Silva", details.get("name").getAsString());
            assertEquals("ana@example.org", details.get("email").getAsString());
            assertTrue("the device is registered for the stay's pushes",
                server.snapshot().getAsJsonArray("devices").toString().contains(ShadowFcmToken.TOKEN));
            // The database read runs on the io scheduler and the test blocks for its result,
            // keeping the query off the main thread.
            assertEquals("and stored with the booking", "Ana Silva", Single.fromCallable(
                () -> login.galsatiaDatabase.userDataDao().getUserData(stay).getName()).subscribeOn(Schedulers.io()).blockingGet());
        }
    }

    // ---- add another trip ---------------------------------------------------------------------------------------

    @Test
    public void anotherTripIsReturnedToTheCaller() throws Exception {
        // A first trip exists so the add-trip result can be shown to have a different id.
        long first = SignIn.signIn("ACME", "ABC123").getLongExtra(EXTRA_ITINERARY, -1);
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // The caller starts the login for another trip. The intent captured from the caller's
        // shadow builds both logins below.
        LoginActivity.Companion.startForResult(caller, true);
        Intent addTrip = shadowOf(caller).getNextStartedActivityForResult().intent;
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, addTrip).setup()) {
            // Back on the first page finishes the login with RESULT_CANCELED.
            c.get().onBackPressed();
            assertTrue("back returns to the caller", c.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        }
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, addTrip).setup()) {
            LoginActivity login = c.get();
            SignIn.enterOperatorCode(login, "HOTEL");
            assertTrue(Screens.waitFor(() -> SignIn.passcodeShown(login)));
            SignIn.enterPasscode(login, "4321");
            assertTrue("the login ends", Screens.waitFor(login::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            Intent result = shadowOf(login).getResultIntent();
            // Companion helpers read the trip id and the inspiration flag out of the result
            // intent.
            long second = LoginActivity.Companion.getItineraryId(result);
            assertTrue("a new trip", second > 0 && second != first);
            assertFalse(LoginActivity.Companion.isInspiration(result));
            assertEquals("HOTEL", login.db.getItineraryDao().queryForId(second).getOperatorCode());
            // Drains every intent the app started. The add-trip flow hands its trip back to the
            // caller and must never open a home screen itself.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertFalse("no home screen of its own", MainActivity.class.getName().equals(i.getComponent().getClassName()));
            }
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    /** Waits for the error dialog and returns its message. */
    private static String errorMessage() throws InterruptedException {
        // Waits for a showing AlertDialog that is not the progress dialog, which the instanceof
        // check would otherwise also match.
        assertTrue("an error dialog", Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof app.ui.dialog.ProgressDialog) && d.isShowing();
        }));
        // android.R.id.message is the platform id of an AlertDialog's message text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Closes the latest error dialog by its positive button so the next attempt starts clean.
     */
    private static void dismissDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Finds the stay's trip in the server snapshot by its itinerary's operator code. The first
     * match wins, and no match fails the test.
     */
    private static JsonObject hotelTrip() {
        for (com.google.gson.JsonElement e : server.snapshot().getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            if ("HOTEL".equals(trip.getAsJsonObject("itinerary").get("operatorCode").getAsString())) return trip;
        }
        throw new AssertionError("no HOTEL trip");
    }
}
