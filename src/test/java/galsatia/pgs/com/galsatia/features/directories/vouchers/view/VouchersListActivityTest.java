package galsatia.pgs.com.galsatia.features.directories.vouchers.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.view.View;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.directories.StayHome;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stay's vouchers, opened from the home screen's Vouchers button. */
@RunWith(RobolectricTestRunner.class)
public class VouchersListActivityTest extends ServerTest {

    /** Opens the vouchers from the stay's home screen and taps the voucher; returns the intent it opens. */
    public static Intent openVoucher() throws InterruptedException {
        Intent intent = HomeScreen.tap(StayHome.open().get(), "Vouchers");
        VouchersListActivity list = HomeScreen.start(VouchersListActivity.class, intent).get();
        View voucher = HomeScreen.waitForRow(list.findViewById(R.id.vouchersList), "Free drink");
        assertTrue(HomeScreen.hasText(voucher, "One welcome drink at the bar."));
        voucher.performClick();
        return HomeScreen.next();
    }

    @Test
    public void showsTheVouchersAndOpensOne() throws Exception {
        // A voucher with its own text opens its page (not its single attachment).
        Intent details = openVoucher();
        assertEquals(VoucherDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(600L, details.getLongExtra("extra_voucher_id", -1));
    }
}
