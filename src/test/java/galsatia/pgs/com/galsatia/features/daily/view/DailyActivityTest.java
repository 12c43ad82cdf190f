/*
 * Exercises the daily plans screen: the trip's home screen taps Daily, and the started intent
 * launches DailyActivity. page() then finds the current day's fragment in the pager, so each test
 * can read that day's title, date, linked text, image and bottom menu. Fragments are looked up by
 * the tag "f" plus the current item index, so page() must be called again after the item changes.
 * The second test moves to day two, checks the error toast for a missing hotel document, and
 * backdates the itinerary's last sync to raise the outdated weather dialog.
 */
package galsatia.pgs.com.galsatia.features.daily.view;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.GalleryView;
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity;
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The daily plans, a pager of the trip's days, each with its headline, date, text, image and menu. */
@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest extends ServerTest {

    /** The view of the page the pager shows, once it exists. */
    public static View page(DailyActivity daily) throws InterruptedException {
        // Polls until the fragment tagged for the current item exists and has a view, then lays
        // out the activity so its child views get sizes. The one-element array carries the
        // fragment out of the lambda, which cannot assign a local variable.
        GalleryView pager = daily.findViewById(R.id.galleryView);
        Fragment[] f = {null};
        assertTrue("a day page", Screens.waitFor(() -> {
            // For item 1 the tag looked up is "f1"; the item is re-read on every poll.
            f[0] = daily.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
            return f[0] != null && f[0].getView() != null;
        }));
        Device.layout(daily);
        return f[0].requireView();
    }

    static String text(View page, int id) {
        // A wrong id gives a NullPointerException, or a ClassCastException if the view is not a
        // TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensTheFirstDayWithItsTextImageAndMenu() throws Exception {
        DailyActivity daily = HomeScreen.start(DailyActivity.class, HomeScreen.tap(Tour.home(), "Daily")).get();
        View day = page(daily);
        assertEquals("Your days", daily.getTitle().toString());
        assertEquals("Day 1 - Arrival", text(day, R.id.dayTitle));
        assertEquals("06 Mar 2027", text(day, R.id.dateText));
        TextView info = day.findViewById(R.id.shortInfoText);
        // Links are read from the text after the view's transformation method is applied, so spans
        // added by that method are found too.
        Spanned shown = (Spanned) info.getTransformationMethod().getTransformation(info.getText(), info);
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        assertEquals("https://example.org/alfama", links[0].getURL());
        assertTrue("the day's picture", Screens.waitFor(() -> ((ImageView) day.findViewById(R.id.dailyImage)).getDrawable() != null));
        // The list must match in order, so adding or reordering a day button breaks this check.
        assertEquals(Arrays.asList("Hotel", "Transfer", "Posts", "Weather"), HomeScreen.menuLabels(day));

        HomeScreen.tapButton(day, "Posts");
        Intent posts = HomeScreen.next();
        assertEquals(JournalActivity.class.getName(), posts.getComponent().getClassName());
        // Posts passes the day number as extra_day; day 1 here, and the default 0 would show if
        // the extra were missing.
        assertEquals(1, posts.getIntExtra("extra_day", 0));

        HomeScreen.tapButton(day, "Transfer");
        Intent details = HomeScreen.next();
        assertEquals("Details opens the day's document", MainPdfActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Transfer voucher", details.getStringExtra("pdfTitle"));
    }

    @Test
    public void dayWithoutHotelDocumentAndOutdatedWeatherSayWhy() throws Exception {
        DailyActivity daily = HomeScreen.start(DailyActivity.class, HomeScreen.tap(Tour.home(), "Daily")).get();
        // The first page must exist before the pager is moved; page() is then called again to wait
        // for day two's fragment under tag "f1".
        page(daily);
        ((GalleryView) daily.findViewById(R.id.galleryView)).setCurrentItem(1);
        View sintra = page(daily);
        assertEquals("Day 2 - Sintra", text(sintra, R.id.dayTitle));

        HomeScreen.tapButton(sintra, "Hotel");
        assertTrue("document toast", Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // Day two has no hotel document, so the Hotel tap ends in the document-open error toast.
        assertEquals(daily.getString(R.string.error_document_open), ShadowToast.getTextOfLatestToast());

        // the trip was last refreshed six days ago
        daily.getItineraryHolder().currentItinerary().blockingGet().setLastSync(System.currentTimeMillis() - 6 * 86_400_000L);
        // Six days is 6 × 86 400 000 = 518 400 000 ms before now; with a sync that old, Weather
        // shows the outdated dialog.
        HomeScreen.tapButton(sintra, "Weather");
        assertTrue("outdated dialog", Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(daily.getString(R.string.weather_outdated_message),
            ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
