/*
 * Checks that the "See all" item on the hotel info feature strip opens FeaturesActivity, which
 * shows the stay's features under their group. The home screen is opened with a stay code and
 * passcode, and each activity is built directly with Robolectric.buildActivity. After the click,
 * the started intent is read from the application via Screens.nextStartedActivity. Two recursive
 * helpers gather text from view trees: texts keeps only TextViews with a given id, while collect
 * keeps every TextView.
 */
package galsatia.pgs.com.galsatia.features.itineraryfeatures;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.PlayServices;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stay's features grouped, opened from Hotel info's "See all" (stay HOTEL, passcode 4321). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class FeaturesActivityTest extends ServerTest {

    /**
     * Appends to the caller's list and returns it, so a fresh list can be built and read in one
     * expression; the order is depth-first.
     */
    static List<String> texts(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), id, out);
        }
        return out;
    }

    @Test
    public void seeAllOnHotelInfoListsTheStaysFeaturesByGroup() throws Exception {
        Device.start();
        MainActivity home = HomeScreen.open("HOTEL", "4321").get();
        Intent hotelIntent = HomeScreen.tap(home, "Hotel info");
        assertNotNull(hotelIntent);
        HotelInfoActivity hotel = Robolectric.buildActivity(HotelInfoActivity.class, hotelIntent).setup().get();
        RecyclerView mainFeatures = hotel.findViewById(R.id.hotelInfoFeatures);
        assertTrue("main features and See all", Screens.waitFor(() -> {
            // The layout runs on every poll because a RecyclerView's adapter items become child
            // views only after a layout pass.
            Device.layout(hotel);
            // Every adapter item must be a laid-out child before the last one is taken as "See
            // all"; the greater-than-zero check rules out an empty adapter, where 0 equals 0.
            return mainFeatures.getAdapter() != null && mainFeatures.getChildCount() == mainFeatures.getAdapter().getItemCount()
                && mainFeatures.getChildCount() > 0;
        }));
        // The "See all" entry is the last child, at index count minus one.
        mainFeatures.getChildAt(mainFeatures.getChildCount() - 1).performClick(); // "See all"
        Intent all = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertEquals(FeaturesActivity.class.getName(), all.getComponent().getClassName());

        FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class, all).setup().get();
        assertTrue("grouped features", Screens.waitFor(() -> {
            Device.layout(features);
            // A new list on each poll keeps earlier polls from adding up; the wait ends when
            // exactly one group title is shown.
            return texts(features.getWindow().getDecorView(), ResourceIds.sectionTitle, new ArrayList<>()).size() == 1;
        }));
        // The titles are read again after the wait, so the name checked is the one on screen now.
        assertEquals(List.of("Facilities"), texts(features.getWindow().getDecorView(), ResourceIds.sectionTitle, new ArrayList<>()));
        List<String> all2 = new ArrayList<>();
        collect(features.getWindow().getDecorView(), all2);
        // Pool and Free Wi-Fi only need to appear somewhere on screen, not under a particular
        // title; the message prints every text found.
        assertTrue(all2.toString(), all2.contains("Pool") && all2.contains("Free Wi-Fi"));
    }

    /**
     * Unlike texts, this takes every TextView, titles included, without filtering by id.
     */
    static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
