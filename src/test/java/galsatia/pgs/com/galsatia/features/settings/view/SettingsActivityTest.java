package galsatia.pgs.com.galsatia.features.settings.view;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.widget.SwitchCompat;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.AppState;
import galsatia.pgs.com.galsatia.features.home.view.Home;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** H3: Settings, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTest {

    private static boolean notificationsOn() {
        return Home.app().getSharedPreferences("SettingsPrefManager", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true);
    }

    @Test
    public void notificationsSwitch() throws Exception {
        AppState.reset();
        MainActivity main = Home.open("ACME", "ABC123").get();
        Home.drawer(main, R.string.menu_settings);
        Intent intent = Screens.nextStartedActivity(Home.app());
        assertNotNull(intent);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SwitchCompat notifications = settings.findViewById(R.id.switch_view);
        assertTrue(Screens.waitFor(notifications::isChecked));
        Home.click(notifications);
        assertFalse(notificationsOn());
        Home.click(notifications);
        assertTrue(notificationsOn());
        System.out.println("T2 settings client card " + settings.findViewById(R.id.settings_card_client_name).getVisibility()
            + " recommendations " + settings.findViewById(R.id.settings_card_recommendations_status).getVisibility()
            + " details " + settings.findViewById(R.id.settings_edit_details).getVisibility());
    }
}
