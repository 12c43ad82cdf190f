/*
 * Opens a voucher page from the intent returned by VouchersListActivityTest.openVoucher, which
 * signs in and taps the voucher. The test then waits for the title and the image fragment, taps
 * the attachment button and checks the browser intent. page() reads the container on each call
 * because the fragment only arrives after loading.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A voucher's page: its image, text and attachment button. */
@RunWith(RobolectricTestRunner.class)
public class VoucherDetailsActivityTest extends ServerTest {

    @Test
    public void showsTheVoucherAndOpensItsAttachment() throws Exception {
        VoucherDetailsActivity details = HomeScreen.start(VoucherDetailsActivity.class, VouchersListActivityTest.openVoucher()).get();
        assertTrue(Screens.waitFor(() -> "Free drink".contentEquals(details.getTitle())));
        // The voucher has an image, so the container holds VoucherImageFragment; its text rows and
        // bottom buttons are read from that fragment's view.
        assertTrue("a voucher with an image gets the image page", Screens.waitFor(() -> page(details) instanceof VoucherImageFragment));
        HomeScreen.waitForRow(page(details).getView().findViewById(R.id.recycler_view_directory_details), "One welcome drink at the bar.");

        RecyclerView buttons = page(details).getView().findViewById(R.id.bottom_menu_recycler);
        HomeScreen.waitForRow(buttons, "Bar menu").performClick();
        Intent opened = HomeScreen.next();
        // A web attachment opens in the in-app browser.
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // URL_ADDR carries the address the browser loads, the same key DocumentsActivityTest
        // reads.
        assertEquals("https://harbour.example/bar", opened.getStringExtra("URL_ADDR"));
    }

    private static Fragment page(VoucherDetailsActivity details) {
        return details.getSupportFragmentManager().findFragmentById(R.id.voucherDetailsContainer);
    }
}
