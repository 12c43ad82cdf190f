/*
 * Opens the stay's activities list from its home screen and checks one day's page: the Wine
 * tasting row and its text, Yoga present or absent by the header's weekday, and the details intent
 * that row starts. openDay is shared with the details test. It returns the day's RecyclerView and
 * passes the activity back through a one-element array.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stay's activities by day, opened from the home screen's Activities button. */
@RunWith(RobolectricTestRunner.class)
public class DailyActivitiesListActivityTest extends ServerTest {

    /** Opens the activities from the stay's home screen; returns the list on the shown day's page. */
    public static RecyclerView openDay(DailyActivitiesListActivity[] screen) throws InterruptedException {
        // StayHome.open signs in online, and the Activities tap gives the intent used to start the
        // list.
        Intent intent = HomeScreen.tap(StayHome.open().get(), "Activities");
        DailyActivitiesListActivity list = HomeScreen.start(DailyActivitiesListActivity.class, intent).get();
        // The activity goes back through the caller's array because the return value is already
        // the RecyclerView.
        screen[0] = list;
        RecyclerView[] day = {null};
        // The assignment inside the lambda keeps the found view, and waitFor repeats the lookup
        // until it is non-null.
        assertTrue("a day page", Screens.waitFor(() -> (day[0] = list.findViewById(R.id.dailyActivitiesList)) != null));
        return day[0];
    }

    @Test
    public void showsTheDaysActivitiesAndOpensOne() throws Exception {
        DailyActivitiesListActivity[] screen = {null};
        RecyclerView day = openDay(screen);
        View wine = HomeScreen.waitForRow(day, "Wine tasting");
        assertTrue(HomeScreen.hasText(wine, "Port wine tasting in the cellar."));
        // Yoga is kept to Mondays and Fridays; the page's header names its day.
        String weekday = ((TextView) day.getChildAt(0).findViewById(R.id.dailyActivityDay)).getText().toString();
        // The weekday shown depends on the test clock, so either outcome is accepted as long as it
        // agrees with the day: on Monday or Friday the Yoga row must exist, otherwise it must be
        // absent. The weekday serves as the failure message.
        boolean yogaDay = weekday.equals("Monday") || weekday.equals("Friday");
        assertEquals(weekday, yogaDay, HomeScreen.row(day, "Yoga") != null);
        wine.performClick();
        Intent details = HomeScreen.next();
        assertEquals(DailyActivityDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 701 is the wine tasting's id; -1 comes back if the extra is missing.
        assertEquals(701L, details.getLongExtra("extra_activity_id", -1));
    }
}
