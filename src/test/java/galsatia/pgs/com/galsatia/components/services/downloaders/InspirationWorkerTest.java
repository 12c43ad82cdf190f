/*
 * Signs in to a trip that has an inspiration and looks up the one InspirationWorker job the
 * sign-in enqueued. The test starts that job by hand and waits for it to succeed. It then compares
 * each downloaded overlay image byte for byte with the classpath resource the server serves. state
 * reads the job's current state through WorkManager; assertSameAsServer does the file comparison.
 */
package galsatia.pgs.com.galsatia.components.services.downloaders;

import galsatia.pgs.com.galsatia.Device;
import android.app.Application;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.SignIn;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import tripserver.TripServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The inspiration's images, downloaded by the work the sign-in enqueued. */
@RunWith(RobolectricTestRunner.class)
public class InspirationWorkerTest extends ServerTest {

    @Test
    public void downloadsTheInspirationsImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.online();
        SignIn.signIn("ACME", "INSP1");
        // The work is looked up by its tag, the worker's class name, and exactly one job must
        // carry it.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(InspirationWorker.class.getName()).get();
        assertEquals(1, work.size());
        // The system's scheduler starts enqueued work through WorkManager (Robolectric's job scheduler runs none).
        WorkManagerImpl.getInstance(app).startWork(work.get(0).getId().toString());
        // The state is re-read on each 50 ms step of Screens.waitFor, which gives up after 20
        // seconds.
        assertTrue(Screens.waitFor(() -> state(app, work.get(0)) == WorkInfo.State.SUCCEEDED));
        // Each section's image lands in <files>/<inspiration id>/OVERLAY_IMG/<section id>/, as the server sent it.
        assertSameAsServer(new File(app.getFilesDir(), "9001/OVERLAY_IMG/1/overlay1.png"), "files/img/overlay1.png");
        assertSameAsServer(new File(app.getFilesDir(), "9001/OVERLAY_IMG/2/overlay2.png"), "files/img/overlay2.png");
    }

    private static void assertSameAsServer(File file, String served) throws Exception {
        assertTrue(file + " downloaded", file.isFile());
        // The expected bytes come from the resource as the server's classpath holds it, loaded
        // through TripServer's class loader.
        try (InputStream in = TripServer.class.getClassLoader().getResourceAsStream(served)) {
            assertArrayEquals(file.getName(), in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    private static WorkInfo.State state(Application app, WorkInfo work) {
        try {
            // get blocks on the future WorkManager returns. Any failure is rethrown unchecked
            // because the BooleanSupplier given to waitFor cannot throw checked exceptions.
            return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
