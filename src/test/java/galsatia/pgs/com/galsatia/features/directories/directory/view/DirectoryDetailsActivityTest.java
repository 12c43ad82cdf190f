/*
 * Walks a directory entry's page and then a child's page. The directory list opens, the download
 * service runs so the attachment exists on disk, and the Hotel services row starts the details
 * activity. Tapping Spa then swaps the shown fragment inside the same activity. current() picks
 * the first resumed fragment with a view, so pageList must be read again after each navigation
 * rather than kept.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An entry's page: text with its children, then a child's page with its image and attachment. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryDetailsActivityTest extends ServerTest {

    @Test
    public void entryPageOpensChildAndAttachment() throws Exception {
        DirectoryListActivity list = DirectoryListActivityTest.open();
        // Runs before the details open so the attachment file exists by the time its button is
        // tapped; the final check requires an existing file.
        Device.runEachStartedService(DirectoryDownloadService.class); // the attachment is downloaded
        HomeScreen.waitForRow(list.findViewById(R.id.directoryList), "Hotel services").performClick();
        DirectoryDetailsActivity details = HomeScreen.start(DirectoryDetailsActivity.class, HomeScreen.next()).get();

        assertTrue(Screens.waitFor(() -> "Hotel services".contentEquals(details.getTitle())));
        RecyclerView page = pageList(details);
        HomeScreen.waitForRow(page, "All you need during your stay");
        HomeScreen.waitForRow(page, "Breakfast");
        // Hotel services has no image, so its page is the text fragment.
        assertTrue(current(details) instanceof DirectoryTextFragment);

        HomeScreen.waitForRow(page, "Spa").performClick();
        assertTrue(Screens.waitFor(() -> "Spa".contentEquals(details.getTitle())));
        assertTrue("an entry with an image gets the image page", Screens.waitFor(() -> current(details) instanceof DirectoryImageFragment));
        HomeScreen.waitForRow(pageList(details), "Open daily 9am");

        // The attachment buttons belong to the image fragment shown for Spa.
        RecyclerView buttons = current(details).getView().findViewById(R.id.bottom_menu_recycler);
        HomeScreen.waitForRow(buttons, "Spa menu").performClick();
        Intent opened = HomeScreen.next();
        // The downloaded attachment opens in the PDF viewer.
        assertEquals(MainPdfActivity.class.getName(), opened.getComponent().getClassName());
        String pdf = opened.getStringExtra("pdfResource");
        // The path must end in the trip id, the directory and attachment-type folders and the file
        // name, and must point to an existing file; the path itself is the failure message.
        assertTrue(pdf, pdf.endsWith("/2001/directory/BUTTON_ATTACHMENT_FILE/spa-menu.pdf") && new java.io.File(pdf).isFile());
    }

    /**
     * Returns null when no fragment is both resumed and has a view; callers then fail with a
     * NullPointerException.
     */
    private static androidx.fragment.app.Fragment current(DirectoryDetailsActivity details) {
        for (androidx.fragment.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            // Checking the resumed state skips fragments still held by the manager but no longer
            // shown.
            if (f.isResumed() && f.getView() != null) return f;
        }
        return null;
    }

    private static RecyclerView pageList(DirectoryDetailsActivity details) {
        return current(details).getView().findViewById(R.id.recycler_view_directory_details);
    }
}
