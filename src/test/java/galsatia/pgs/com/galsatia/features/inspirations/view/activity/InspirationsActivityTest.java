/*
 * Tests the inspiration screen reached by signing in with a company code and a reference, which
 * open() does before starting the activity from the returned intent. One test waits for the
 * section names bar and the first page, then taps a name and checks that the pager turns. The
 * other uses the contact button's two-way dialog for calling and mailing, then checks the share
 * intent. contactDialog polls Robolectric's latest dialog until an alert is showing, and findText
 * walks a view tree depth-first to find a label to tap.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The inspiration ACME-INSP1, opened by signing in with it: its sections, contact and share. */
@RunWith(RobolectricTestRunner.class)
public class InspirationsActivityTest extends ServerTest {

    static InspirationsActivity open() throws InterruptedException {
        Device.online();
        Intent intent = SignIn.signIn("ACME", "INSP1");
        // The sign-in intent's ref_number joins the two parts with a hyphen: "ACME" and "INSP1"
        // give "ACME-INSP1".
        assertEquals("ACME-INSP1", intent.getStringExtra("ref_number"));
        return HomeScreen.start(InspirationsActivity.class, intent).get();
    }

    @Test
    public void browsesTheSections() throws Exception {
        InspirationsActivity insp = open();
        View names = insp.findViewById(R.id.overlayNamesBar);
        View pages = insp.findViewById(R.id.viewPager);
        // Both sections must be named before a name is tapped, otherwise findText below could
        // return null.
        assertTrue(Screens.waitFor(() -> HomeScreen.hasText(names, "Eat") && HomeScreen.hasText(names, "See")));
        assertTrue(Screens.waitFor(() -> HomeScreen.hasText(pages, "Custard tarts in Belem")));

        // A section's name in the bar turns to that section.
        findText(names, "See").performClick();
        // "See" is the second section, so its page index is 1; "Eat" is 0.
        assertTrue(Screens.waitFor(() -> ((ViewPager) pages).getCurrentItem() == 1));
    }

    @Test
    public void contactsTheOperatorAndShares() throws Exception {
        InspirationsActivity insp = open();
        assertTrue(Screens.waitFor(() -> HomeScreen.hasText(insp.findViewById(R.id.viewPager), "Custard tarts in Belem")));

        // With a SIM the app asks: call or e-mail.
        insp.findViewById(R.id.contactButton).performClick();
        // The positive button is the call choice and yields ACTION_DIAL; the negative one below is
        // the e-mail choice.
        contactDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = HomeScreen.next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+351 210 000 001", dial.getData().toString());

        // Choosing a button closes the alert, so the button is tapped again to get a fresh dialog
        // for the mail choice.
        insp.findViewById(R.id.contactButton).performClick();
        contactDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent mail = HomeScreen.next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The scheme-specific part is the bare address, so the subject travels in EXTRA_SUBJECT
        // rather than in the URI.
        assertEquals("hello@acme.example", mail.getData().getSchemeSpecificPart());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.endsWith("-Eat")); // the trip's title, then the open section

        // Share sends a picture of the screen.
        insp.findViewById(R.id.shareButton).performClick();
        Intent share = HomeScreen.next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so it is unwrapped before its
        // action, type and stream are checked.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/*", shared.getType());
        android.net.Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The failure message shows the full URI, so a wrong folder or file name is visible.
        assertTrue(picture.toString(), picture.toString().endsWith("/shared/screen.png"));
    }

    private static AlertDialog contactDialog() throws InterruptedException {
        // A one-slot array lets the lambda hand the dialog out, since lambdas can only capture
        // effectively final locals.
        AlertDialog[] shown = {null};
        assertTrue("the call-or-mail choice", Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts; once found, the slot keeps it and the poll ends.
            if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        }));
        return shown[0];
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null if none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
