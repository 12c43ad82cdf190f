/*
 * Tests the trip summary reached by tapping Summary on the tour's home screen. It waits for two
 * days, checks the title, then taps the second day and builds the daily plans screen from the
 * resulting intent. That screen must open on its second page, with the same date text as the
 * summary row and the title Day 2 - Sintra.
 */
package galsatia.pgs.com.galsatia.features.summary;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import android.content.Intent;
import android.view.View;
import galsatia.pgs.com.galsatia.components.GalleryView;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivityTest;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trip's days under the SUMMARY screen label; a day opens the daily plans at its date. */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest extends ServerTest {

    @Test
    public void listsDaysAndOpensTheChosenDay() throws Exception {
        SummaryActivity summary = HomeScreen.start(SummaryActivity.class, HomeScreen.tap(Tour.home(), "Summary")).get();
        RecyclerView days = summary.findViewById(R.id.rvDays);
        assertTrue("days listed", Screens.waitFor(() -> days.getAdapter().getItemCount() == 2));
        assertEquals("Trip summary", summary.getTitle().toString());
        // Layout makes the RecyclerView create view holders; without it,
        // findViewHolderForAdapterPosition would have nothing to return for position 1.
        Device.layout(summary);
        RecyclerView.ViewHolder second = days.findViewHolderForAdapterPosition(1);
        assertEquals("Sintra", ((TextView) second.itemView.findViewById(R.id.summaryDayHeadline)).getText().toString());
        // The date is read from the row as displayed, so the comparison below doesn't depend on
        // the date format.
        String date = ((TextView) second.itemView.findViewById(R.id.summaryDayDate)).getText().toString();
        second.itemView.performClick();
        Intent daily = HomeScreen.next();
        DailyActivity dailies = HomeScreen.start(DailyActivity.class, daily).get();
        View page = DailyActivityTest.page(dailies);
        // Position 1 in the summary must become item 1 of the daily gallery, the page for the same
        // day.
        assertEquals(1, ((GalleryView) dailies.findViewById(R.id.galleryView)).getCurrentItem());
        assertEquals(date, ((TextView) page.findViewById(R.id.dateText)).getText().toString());
        assertEquals("Day 2 - Sintra", ((TextView) page.findViewById(R.id.dayTitle)).getText().toString());
    }
}
