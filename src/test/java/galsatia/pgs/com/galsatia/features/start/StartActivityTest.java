/*
 * Tests where the launcher screen sends the user. A first start goes to the login screen. Once a
 * trip has been signed in, the launcher opens its home screen, and it still does after the stored
 * last login is cleared.
 */
package galsatia.pgs.com.galsatia.features.start;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import app.background.LastLoginStore;
import org.robolectric.RuntimeEnvironment;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The launcher sends a first start to the login screen and a later one to the saved trip. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTest {

    /**
     * Builds and sets up the launcher, then returns the screen it started. If the launcher started
     * nothing, the test fails here.
     */
    private static Intent launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = Screens.nextStartedActivity(app);
        assertNotNull("the launcher opens a screen", next);
        return next;
    }

    @Test
    public void firstStartOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void startWithSavedTripOpensItsHome() throws Exception {
        Intent home = SignIn.signIn("ACME", "ABC123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedTripWithoutALastRefCodeOpensByItsRefNumber() throws Exception {
        HomeScreen.open("ACME", "ABC123").pause().stop().destroy();
        // Clearing the last-login store after the home screen was opened and destroyed leaves only
        // the saved trip. The launcher must still open that trip's home.
        new LastLoginStore(RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE)).clearAll();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
