package galsatia.pgs.com.galsatia.features.directories.directory.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The stay's directory, opened from the home screen's Directory button. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListActivityTest extends ServerTest {

    /** Opens the directory list from the stay's home screen. */
    public static DirectoryListActivity open() throws InterruptedException {
        Intent intent = HomeScreen.tap(StayHome.open().get(), "Directory");
        return HomeScreen.start(DirectoryListActivity.class, intent).get();
    }

    @Test
    public void showsTheTreeAndOpensAnEntry() throws Exception {
        DirectoryListActivity list = open();
        View services = HomeScreen.waitForRow(list.findViewById(R.id.directoryList), "Hotel services");
        // An entry with children shows the arrow; tapping it opens that entry's page.
        assertEquals(View.VISIBLE, services.findViewById(R.id.directoryItemHasChildrenArrow).getVisibility());
        services.performClick();
        Intent details = HomeScreen.next();
        assertEquals(DirectoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(800L, details.getLongExtra("extra_directory_id", -1));
    }
}
