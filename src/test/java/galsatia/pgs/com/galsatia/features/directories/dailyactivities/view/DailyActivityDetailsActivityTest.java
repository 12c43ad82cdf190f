/*
 * Reuses openDay to reach the Wine tasting row, starts the details activity from the intent its
 * click produced, and checks the title and the fragment chosen for the page. page() reads
 * whichever fragment sits in the details container, so it is called afresh after each wait.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** An activity's page. */
@RunWith(RobolectricTestRunner.class)
public class DailyActivityDetailsActivityTest extends ServerTest {

    @Test
    public void showsTheActivity() throws Exception {
        DailyActivitiesListActivity[] screen = {null};
        HomeScreen.waitForRow(DailyActivitiesListActivityTest.openDay(screen), "Wine tasting").performClick();
        DailyActivityDetailsActivity details = HomeScreen.start(DailyActivityDetailsActivity.class, HomeScreen.next()).get();
        // The wait is needed because the title shows the activity's name only after it loads.
        assertTrue(Screens.waitFor(() -> "Wine tasting".contentEquals(details.getTitle())));
        assertTrue("an activity without image or video gets the text page", Screens.waitFor(() -> page(details) instanceof DailyActivityTextFragment));
        // The page's text rows sit in the text fragment's own RecyclerView.
        RecyclerView text = page(details).getView().findViewById(R.id.recycler_view_directory_details);
        HomeScreen.waitForRow(text, "Port wine tasting in the cellar.");
    }

    private static Fragment page(DailyActivityDetailsActivity details) {
        return details.getSupportFragmentManager().findFragmentById(R.id.activityDetailsContainer);
    }
}
