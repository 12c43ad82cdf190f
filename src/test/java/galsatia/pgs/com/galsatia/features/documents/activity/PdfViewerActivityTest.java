package galsatia.pgs.com.galsatia.features.documents.activity;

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
import galsatia.pgs.com.galsatia.t3.Tour;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C4: the first day's hotel guide (a downloaded PDF) opens in the PDF viewer, which keeps its page when the screen
 * turns and shares the file. (The page itself is drawn by a native renderer the JVM host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest extends ServerTest {

    @Test
    public void hotelGuideOpensKeepsItsPageAndIsShared() throws Exception {
        MainActivity home = Tour.home();
        Tour.runServices(WeatherService.class);
        Tour.runServices(MapAssetsDownloadService.class);
        DailyActivity daily = Tour.start(DailyActivity.class, Tour.tap(home, "Daily")).get();
        Tour.tapButton(DailyActivityTest.page(daily), "Hotel");
        Intent trampoline = Tour.next();
        assertEquals(MainPdfActivity.class.getName(), trampoline.getComponent().getClassName());
        MainPdfActivity main = Tour.start(MainPdfActivity.class, trampoline).get();
        assertTrue("the trampoline closes", main.isFinishing());

        Intent view = Tour.next();
        File pdf = new File(view.getData().getEncodedPath());
        assertEquals("lisbon-guide.pdf", pdf.getName());
        assertTrue("the downloaded file", pdf.isFile() && pdf.length() > 0);
        ActivityController<PdfViewerActivity> viewer = Tour.start(PdfViewerActivity.class, view);
        assertEquals("Your hotel", viewer.get().getTitle().toString());

        ((PDFView) viewer.get().findViewById(R.id.pdfViewer)).jumpTo(2);
        viewer.recreate();
        assertEquals(2, ((PDFView) viewer.get().findViewById(R.id.pdfViewer)).getCurrentPage());
        assertEquals("Your hotel", viewer.get().getTitle().toString());

        shadowOf(viewer.get()).clickMenuItem(R.id.action_share);
        Intent send = Tour.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.tripapp.files", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/lisbon-guide.pdf"));
    }
}
