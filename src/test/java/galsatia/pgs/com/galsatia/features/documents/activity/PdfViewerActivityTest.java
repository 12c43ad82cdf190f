/*
 * Drives the hotel-guide path end to end under Robolectric. Once the home screen's background
 * services have run, the Daily screen's Hotel button starts a MainPdfActivity trampoline. The
 * trampoline finishes itself and forwards a view intent carrying the downloaded PDF's file path.
 * The viewer is started from that intent and recreated, to check that its page and title survive.
 * Its share menu item is then clicked so the send intent wrapped in the chooser can be inspected.
 * Each step takes the next started activity from HomeScreen.next, so the order of taps and starts
 * matters.
 */
package galsatia.pgs.com.galsatia.features.documents.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import android.content.Intent;
import android.net.Uri;
import com.appex.oliverstravels.R;
import com.github.barteksc.pdfviewer.PDFView;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivityTest;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService;
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first day's hotel guide (a downloaded PDF) opens in the PDF viewer, which keeps its page when the screen
 * turns and shares the file. (The page itself is drawn by a native renderer the JVM host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest extends ServerTest {

    @Test
    public void hotelGuideOpensKeepsItsPageAndIsShared() throws Exception {
        MainActivity home = Tour.home();
        // Robolectric does not run started services by itself, so these two are run here, letting
        // their work finish before the Daily screen opens.
        Device.runEachStartedService(WeatherService.class);
        Device.runEachStartedService(MapAssetsDownloadService.class);
        DailyActivity daily = HomeScreen.start(DailyActivity.class, HomeScreen.tap(home, "Daily")).get();
        HomeScreen.tapButton(DailyActivityTest.page(daily), "Hotel");
        Intent trampoline = HomeScreen.next();
        assertEquals(MainPdfActivity.class.getName(), trampoline.getComponent().getClassName());
        MainPdfActivity main = HomeScreen.start(MainPdfActivity.class, trampoline).get();
        assertTrue("the trampoline closes", main.isFinishing());

        Intent view = HomeScreen.next();
        // The view intent carries a file URI, and its encoded path is the PDF's location on disk.
        // The file is checked to exist and be non-empty, so the viewer is shown real downloaded
        // content.
        File pdf = new File(view.getData().getEncodedPath());
        assertEquals("lisbon-guide.pdf", pdf.getName());
        assertTrue("the downloaded file", pdf.isFile() && pdf.length() > 0);
        ActivityController<PdfViewerActivity> viewer = HomeScreen.start(PdfViewerActivity.class, view);
        assertEquals("Your hotel", viewer.get().getTitle().toString());

        ((PDFView) viewer.get().findViewById(R.id.pdfViewer)).jumpTo(2);
        viewer.recreate();
        assertEquals(2, ((PDFView) viewer.get().findViewById(R.id.pdfViewer)).getCurrentPage());
        assertEquals("Your hotel", viewer.get().getTitle().toString());

        shadowOf(viewer.get()).clickMenuItem(R.id.action_share);
        // The share item starts a chooser, and the actual send intent is nested in its
        // EXTRA_INTENT extra. The file is offered as a content URI under the app's provider
        // authority, whose path ends in the file name.
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.tripapp.files", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/lisbon-guide.pdf"));
    }
}
