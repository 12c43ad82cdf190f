package galsatia.pgs.com.galsatia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Signs in as a traveller does: the operator code, then the passcode, typed on the real login screens. */
public final class SignIn {
    private SignIn() {}

    /** Opens the login screen. */
    public static ActivityController<LoginActivity> loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
    }

    /** Types the operator code and taps Next; returns once the passcode field shows. */
    public static void enterOperatorCode(Activity login, String code) throws InterruptedException {
        EditText field = login.findViewById(R.id.login_user_id_edit_text);
        assertNotNull("operator code field", field);
        field.setText(code);
        login.findViewById(R.id.login_next_button).performClick();
    }

    public static boolean passcodeShown(Activity login) {
        View v = login.findViewById(R.id.login_passcode_edit_text);
        return v != null && v.isShown();
    }

    /** Types the passcode and taps the submit button. */
    public static void enterPasscode(Activity login, String passcode) {
        EditText field = login.findViewById(R.id.login_passcode_edit_text);
        field.setText(passcode);
        login.findViewById(R.id.login_passcode_submit_button).performClick();
    }

    /**
     * A stay guest without a passcode: Skip, the name and e-mail, the stay's dates (10 to 13 March 2027) and Next;
     * returns once the passcode is requested and the passcode page is back.
     */
    public static void requestPasscode(Activity login, String name, String email) throws InterruptedException {
        login.findViewById(R.id.login_passcode_skip_button).performClick();
        assertTrue("Skip opens the name form", Screens.waitFor(() -> shown(login, R.id.login_form_name_edit_text)));
        ((EditText) login.findViewById(R.id.login_form_name_edit_text)).setText(name);
        ((EditText) login.findViewById(R.id.login_form_email_edit_text)).setText(email);
        login.findViewById(R.id.nextButton).performClick();
        assertTrue("the stay dates follow", Screens.waitFor(() -> shown(login, R.id.login_form_dates_start_text)));
        login.findViewById(R.id.login_form_dates_start_text).performClick();
        ((DatePicker) login.findViewById(R.id.login_form_dates_start_picker)).updateDate(2027, 2, 10);
        login.findViewById(R.id.login_form_dates_end_text).performClick();
        ((DatePicker) login.findViewById(R.id.login_form_dates_end_picker)).updateDate(2027, 2, 13);
        login.findViewById(R.id.form_dates_next).performClick();
        assertTrue("back to the passcode page", Screens.waitFor(() -> passcodeShown(login)));
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** The whole sign-in; returns the intent of the screen the app opens afterwards (the trip's home). */
    public static Intent signIn(String operatorCode, String passcode) throws InterruptedException {
        return signIn(operatorCode, null, null, passcode);
    }

    /** The whole sign-in of a stay guest who first requests a passcode with a name (unless null), e-mail and dates. */
    public static Intent signIn(String operatorCode, String name, String email, String passcode) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        try (ActivityController<LoginActivity> controller = loginScreen()) {
            LoginActivity login = controller.get();
            enterOperatorCode(login, operatorCode);
            assertTrue("the passcode screen follows the operator code", Screens.waitFor(() -> passcodeShown(login)));
            if (name != null) requestPasscode(login, name, email);
            enterPasscode(login, passcode);
            Intent next = Screens.nextStartedActivity(app);
            assertNotNull("a screen opens after the sign-in", next);
            return next;
        }
    }
}
