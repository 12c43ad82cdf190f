/*
 * Checks that each drawer entry for the bundled pages starts FaqTermsAboutActivity, which loads a
 * local HTML asset into its WebView and sets a matching title. A table drives the loop. For each
 * row it taps the drawer item, takes the started intent, builds the activity from it, and compares
 * the title and the last loaded URL. It then reads the asset itself to prove that it exists and
 * holds a page heading. A final case passes an unhandled mode value and expects nothing to be
 * loaded.
 */
package galsatia.pgs.com.galsatia.features.faq;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.webkit.WebView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FAQ, terms, privacy policy and about pages bundled in the app, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class FaqTermsAboutActivityTest extends ServerTest {

    @Test
    public void drawerOpensTheBundledPages() throws Exception {
        MainActivity main = HomeScreen.open("ACME", "ABC123").get();
        Object[][] pages = {
            {R.string.menu_faq, "FAQ", "faq", "Frequently asked questions"},
            {R.string.menu_terms, "Terms and conditions", "terms", null},
            {R.string.menu_privacy_policy, "Privacy policy", "privacy_policy", null},
            {R.string.menu_about_us, "About us", "about", null},
        };
        for (Object[] page : pages) {
            HomeScreen.drawer(main, (Integer) page[0]);
            Intent intent = Screens.nextStartedActivity(Device.app());
            assertNotNull(page[1] + " opens", intent);
            // setup() runs create, start and resume, so the WebView has already been asked to load
            // by the time its shadow is queried.
            FaqTermsAboutActivity screen = Robolectric.buildActivity(FaqTermsAboutActivity.class, intent).setup().get();
            assertEquals(page[1], screen.getTitle().toString());
            WebView web = screen.findViewById(R.id.webviewHolder);
            assertEquals("file:///android_asset/html/" + page[2] + ".html", shadowOf(web).getLastLoadedUrl());
            // Opening a missing asset throws, which fails the test for that page.
            // try-with-resources closes the stream even when an assertion inside fails.
            try (InputStream in = screen.getAssets().open("html/" + page[2] + ".html")) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page[2] + " is a page", html.contains("<h1>"));
                if (page[3] != null) assertTrue(html.contains((String) page[3]));
            }
        }
        // A mode no helper sets shows a blank page.
        Intent unknown = new Intent(Device.app(), FaqTermsAboutActivity.class).putExtra("extra_mode", 9);
        FaqTermsAboutActivity blank = Robolectric.buildActivity(FaqTermsAboutActivity.class, unknown).setup().get();
        assertNull(shadowOf((WebView) blank.findViewById(R.id.webviewHolder)).getLastLoadedUrl());
    }
}
