/*
 * Walks the gallery's two views of the day pictures and the hand-off between them. The day
 * download service is run so that two pictures exist. The pager is moved to the second picture and
 * recreated, to check that the position survives. The grid button then finishes the pager and
 * starts GalleryGridActivity. Clicking the second thumbnail finishes the grid and starts a new
 * GalleryActivity, which must open on that same picture.
 */
package galsatia.pgs.com.galsatia.features.gallery.view;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.GalleryView;
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day pictures full screen and as a grid, each switching to the other at the chosen picture. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends ServerTest {

    @Test
    public void picturesPagerAndGridSwitchAtTheChosenPicture() throws Exception {
        MainActivity home = Tour.home();
        Device.runEachStartedService(DailyDownloadService.class);
        ActivityController<GalleryActivity> controller = HomeScreen.start(GalleryActivity.class, HomeScreen.tap(home, "Gallery"));
        GalleryActivity gallery = controller.get();
        GalleryView pager = gallery.findViewById(R.id.galleryView);
        ViewPager2 pages = pager.findViewById(R.id.galleryViewPager);
        // Index 1, used below, is the second of these two pictures. The adapter may be attached
        // after the activity starts, hence the null check inside the poll.
        assertTrue("the day pictures", Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2));
        assertEquals("Gallery", gallery.getTitle().toString());

        pager.setCurrentItem(1);
        controller.recreate();
        // recreate replaces the activity, so both the activity reference and its GalleryView are
        // fetched again. The old ones belong to the destroyed instance.
        gallery = controller.get();
        GalleryView turned = gallery.findViewById(R.id.galleryView);
        assertTrue("the picture is kept when the screen turns", Screens.waitFor(() -> turned.getCurrentItem() == 1));

        gallery.findViewById(R.id.galleryGridButton).performClick();
        assertTrue("the grid replaces the pager", gallery.isFinishing());
        GalleryGridActivity grid = HomeScreen.start(GalleryGridActivity.class, HomeScreen.next()).get();
        RecyclerView thumbnails = grid.findViewById(R.id.galleryGrid);
        assertTrue("thumbnails", Screens.waitFor(() -> thumbnails.getAdapter().getItemCount() == 2));
        // A layout pass is needed before a view holder exists for position 1. Without it,
        // findViewHolderForAdapterPosition returns null.
        Device.layout(grid);
        thumbnails.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The result is ignored and the condition never holds, so this call only spends waitFor's
        // whole wait, letting the click's pending work run before the grid is checked.
        Screens.waitFor(() -> false);
        assertTrue("the pager replaces the grid", grid.isFinishing());

        GalleryActivity chosen = HomeScreen.start(GalleryActivity.class, HomeScreen.next()).get();
        GalleryView at = chosen.findViewById(R.id.galleryView);
        assertTrue("opens at the chosen picture", Screens.waitFor(() -> at.getCurrentItem() == 1));
    }
}
