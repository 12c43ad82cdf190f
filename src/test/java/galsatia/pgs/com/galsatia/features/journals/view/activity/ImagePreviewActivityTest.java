/*
 * Follows a note's photo from its list row to the full-screen preview and then out through the
 * share menu. The intent the row fires is reused to start the preview, and the share intent is
 * checked for its type and its content uri.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.features.journals.Posts;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note's photo opens full screen and is shared as a file. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest extends ServerTest {

    @After
    public void networkGone() {
        Device.offline();
    }


    @Test
    public void notePhotoOpensAndIsShared() throws Exception {
        JournalActivity journal = Posts.open();
        // Tapping the photo on the seeded note's row starts the preview. Its PHOTO_URL extra holds
        // a local file path, so the photo must already be on disk.
        Posts.row(journal, "Tram 28 was packed").findViewById(R.id.journalItemPhotoView).performClick();
        Intent open = HomeScreen.next();
        File photo = new File(open.getStringExtra("PHOTO_URL"));
        assertTrue("the downloaded photo " + photo, photo.isFile() && photo.getName().equals("day1.png"));

        ImagePreviewActivity preview = HomeScreen.start(ImagePreviewActivity.class, open).get();
        ImageView image = preview.findViewById(R.id.imageView);
        assertTrue("shown", Screens.waitFor(() -> image.getDrawable() != null));

        shadowOf(preview).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, so the actual send intent is the one wrapped in
        // EXTRA_INTENT.
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo leaves the app as a content uri under the app's file provider authority rather
        // than as a file path, and the uri still ends with the file name.
        assertEquals("com.example.tripapp.files", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/day1.png"));
    }
}
