/*
 * Checks that opening a stay's home screen leaves exactly one start each of the directory,
 * vouchers and daily-activities download services. Running them as the system would must write
 * every attachment byte for byte as served, store each task's progress as 100 and leave the three
 * home buttons enabled. The helpers read the task list kept in the DownloadTaskManager
 * preferences, find a home button's title view and compare a downloaded file with the classpath
 * resource the trip server serves.
 */
package app.download;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService;
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tripserver.TripServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stay's attachment downloads, started by the sign-in and run as the system runs them. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryDownloadServiceTest extends ServerTest {

    @Test
    public void downloadsTheStaysFilesAndMarksItsButtonsDone() throws Exception {
        // By this point the download services have only been queued; they run when the test hands
        // them over below.
        MainActivity home = StayHome.open().get();

        // Each call runs a new instance per queued start of that class and returns how many ran,
        // so 1 means one start request per download type.
        assertEquals(1, Device.runEachStartedService(DirectoryDownloadService.class));
        assertEquals(1, Device.runEachStartedService(VouchersDownloadService.class));
        assertEquals(1, Device.runEachStartedService(DailyActivitiesDownloadService.class));

        // Each file lands in <files>/<trip id>/<download type>/<asset type>/<name>, as the server sent it.
        File trip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2001");
        assertSameAsServer(new File(trip, "directory/BUTTON_ATTACHMENT_FILE/spa-menu.pdf"), "files/docs/spa-menu.pdf");
        assertSameAsServer(new File(trip, "directory/BACKGROUND_IMAGE/cover.png"), "files/img/cover.png");
        assertSameAsServer(new File(trip, "directory/BACKGROUND_IMAGE/poi.png"), "files/img/poi.png");
        assertSameAsServer(new File(trip, "vouchers/BACKGROUND_IMAGE/poi.png"), "files/img/poi.png");

        // Each service reports its task done to the task manager (stored progress 100), and the home screen shows
        // the buttons done.
        assertEquals(100, storedProgress("directory"));
        assertEquals(100, storedProgress("vouchers"));
        assertEquals(100, storedProgress("activities"));
        // waitFor gives the home screen time to react to the finished tasks; the label names the
        // failing button.
        for (String label : new String[] {"Directory", "Vouchers", "Activities"}) {
            assertTrue(label + " done", Screens.waitFor(() -> enabled(home, label)));
        }
    }

    /**
     * Parses the stored JSON array of trips, each with a tasks array, and returns the progress of
     * the first task of this type. A missing list defaults to "[]", and that or no matching task
     * ends in an AssertionError.
     */
    private static int storedProgress(String type) {
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("DownloadTaskManager", 0)
            .getString("serialized_task_list_key", "[]");
        for (com.google.gson.JsonElement trip : com.google.gson.JsonParser.parseString(stored).getAsJsonArray()) {
            for (com.google.gson.JsonElement task : trip.getAsJsonObject().getAsJsonArray("tasks")) {
                if (type.equals(task.getAsJsonObject().get("type").getAsString())) {
                    return task.getAsJsonObject().get("progress").getAsInt();
                }
            }
        }
        throw new AssertionError("no task " + type);
    }

    /**
     * The title view of the labelled home button carries the enabled state that the test checks.
     */
    private static TextView title(Activity home, String label) throws InterruptedException {
        return HomeScreen.button(home, label).findViewById(ResourceIds.buttonTitle);
    }

    /**
     * Wraps the checked InterruptedException so the check fits in the condition lambda.
     */
    private static boolean enabled(Activity home, String label) {
        try {
            return title(home, label).isEnabled();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertSameAsServer(File file, String served) throws Exception {
        assertTrue(file + " downloaded", file.isFile());
        // The expected bytes come from the resource at the path the server serves, and the file
        // name labels a mismatch.
        try (InputStream in = TripServer.class.getClassLoader().getResourceAsStream(served)) {
            assertArrayEquals(file.getName(), in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }
}
