/*
 * Drives the hotel info screen under Robolectric against the server that ServerTest provides. A
 * stay's home screen is opened, tapping "Hotel info" gives the intent, and HotelInfoActivity is
 * started from it. The test waits for the phone number as the sign that the stay has loaded, then
 * checks the text fields, the hidden social icons and the feature strip. Each click is followed by
 * HomeScreen.next() to read the intent that click started, so clicks and next() calls must stay
 * paired and in order.
 */
package galsatia.pgs.com.galsatia.features.hotelinfo;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stay's hotel card, opened from the home screen's Hotel info button. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoActivityTest extends ServerTest {

    @Test
    public void showsTheHotelAndCallsMailsAndBrowses() throws Exception {
        Intent intent = HomeScreen.tap(StayHome.open().get(), "Hotel info");
        HotelInfoActivity hotel = HomeScreen.start(HotelInfoActivity.class, intent).get();
        TextView phone = hotel.findViewById(R.id.hotelInfoPhone);
        // The stay loads asynchronously, so only this field is polled; the plain asserts below
        // assume the other fields are filled by the time the phone number is.
        assertTrue(Screens.waitFor(() -> "+351 220 000 000".contentEquals(phone.getText())));
        assertEquals("Welcome to Harbour Hotel", text(hotel, R.id.hotelInfoIntro));
        assertEquals("Cais da Ribeira 10, Porto", text(hotel, R.id.hotelInfoAddress));
        assertEquals("harbour.example", text(hotel, R.id.hotelInfoWebsite)); // shown without its scheme
        // The stay has no social links, so their icons are hidden.
        assertEquals(View.GONE, hotel.findViewById(R.id.hotelInfoFacebook).getVisibility());
        assertEquals(View.GONE, hotel.findViewById(R.id.hotelInfoInstagram).getVisibility());
        assertEquals(View.GONE, hotel.findViewById(R.id.hotelInfoTwitter).getVisibility());
        // Its one featured feature (Pool) shows as an icon, then "see all", which opens the feature list.
        RecyclerView features = hotel.findViewById(R.id.hotelInfoFeatures);
        // Two children are the single featured feature plus the trailing "see all" item, which is
        // why index 1 is the one clicked.
        assertTrue(Screens.waitFor(() -> features.getChildCount() == 2));
        features.getChildAt(1).performClick();
        assertEquals(FeaturesActivity.class.getName(), HomeScreen.next().getComponent().getClassName());

        phone.performClick();
        Intent call = HomeScreen.next();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The tel: URI keeps the number exactly as displayed, spaces included, and the action is
        // VIEW rather than DIAL.
        assertEquals("tel:+351 220 000 000", call.getData().toString());

        hotel.findViewById(R.id.hotelInfoEmail).performClick();
        assertEquals("mailto:stay@harbour.example", HomeScreen.next().getData().toString());

        hotel.findViewById(R.id.hotelInfoWebsite).performClick();
        Intent web = HomeScreen.next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Unlike the label, the URL handed to the web view in the URL_ADDR extra carries the https
        // scheme.
        assertEquals("https://harbour.example", web.getStringExtra("URL_ADDR"));
    }

    /**
     * Casts to TextView, so it only suits ids of text views.
     */
    private static String text(HotelInfoActivity hotel, int id) {
        return ((TextView) hotel.findViewById(id)).getText().toString();
    }
}
