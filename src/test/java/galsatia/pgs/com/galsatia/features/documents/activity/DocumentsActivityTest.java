/*
 * Covers the travel documents list. open() signs in through Tour.home(), runs the download
 * services the sign-in started, taps Documents and waits for the list adapter; both tests here and
 * WebViewActivityTest build on it. One test taps the first document and checks the browser intent.
 * The other uses the share dialog twice, first with nothing chosen and then with all files.
 */
package galsatia.pgs.com.galsatia.features.documents.activity;

import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Tour;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip's travel documents, opened from the home screen; one opens, a chosen set is shared. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest extends ServerTest {

    /** Signs in, lets the app's document download run and opens the home's Documents button. */
    public static DocumentsActivity open() throws Exception {
        MainActivity home = Tour.home();
        // Exactly two download services must have been started, travel and destination; the
        // assertion fails on any other count.
        assertEquals("travel and destination downloads", 2, Device.runEachStartedService(TravelOrDestinationDownloadService.class));
        Intent intent = HomeScreen.tap(home, "Documents");
        // The Documents button asks for the TRAVEL_DOC category.
        assertEquals("TRAVEL_DOC", intent.getStringExtra("category"));
        DocumentsActivity documents = HomeScreen.start(DocumentsActivity.class, intent).get();
        ListView list = documents.findViewById(R.id.document_list);
        assertTrue("documents listed", Screens.waitFor(() -> list.getAdapter() != null));
        // Layout makes the ListView create its row views, which the tests then count with
        // getChildCount.
        Device.layout(documents);
        return documents;
    }

    @Test
    public void listsTravelDocumentsAndOpensOne() throws Exception {
        DocumentsActivity documents = open();
        ListView list = documents.findViewById(R.id.document_list);
        // Two rows are expected, in the order E-ticket then Transfer voucher.
        assertEquals(2, list.getChildCount());
        assertEquals("E-ticket", ((TextView) list.getChildAt(0).findViewById(R.id.submit)).getText().toString());
        assertEquals("Transfer voucher", ((TextView) list.getChildAt(1).findViewById(R.id.submit)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent page = HomeScreen.next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The browser receives the raw PDF address; WebViewActivityTest shows the viewer wrapping
        // happening inside the browser.
        assertEquals(server.baseUrl() + "files/docs/eticket.pdf", page.getStringExtra("URL_ADDR"));
        assertEquals("E-ticket", page.getStringExtra("URL_TIT"));
    }

    @Test
    public void sharesTheChosenFilesOrSaysNoneWasChosen() throws Exception {
        DocumentsActivity documents = open();
        shadowOf(documents).clickMenuItem(R.id.action_share);
        // Send with nothing selected shows the no-files toast instead of starting a share.
        ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).performClick();
        assertEquals(documents.getString(R.string.no_files_selected_to_share), ShadowToast.getTextOfLatestToast());

        shadowOf(documents).clickMenuItem(R.id.action_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // All selects every document before sending.
        dialog.findViewById(R.id.allButton).performClick();
        dialog.findViewById(R.id.sendButton).performClick();
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The text numbers the titles from 1, each line ending in a newline: "1. E-ticket\n2.
        // Transfer voucher\n".
        assertEquals("1. E-ticket\n2. Transfer voucher\n", String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT)));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Files are shared as content URIs under the app's file provider authority, not as plain
        // file paths.
        assertEquals("content", files.get(0).getScheme());
        assertEquals("com.example.tripapp.files", files.get(0).getAuthority());
        // The second URI's path ends with the transfer document's file name.
        assertTrue(files.get(1).getPath().endsWith("/transfer.pdf"));
    }
}
