/*
 * Drives the in-app browser end to end with Robolectric against the test server from ServerTest. A
 * document row in the documents list starts WebViewActivity, and the test then drives its WebView
 * by calling the chrome and view clients directly through the ShadowWebView. The first test walks
 * one path in order: load, partial-progress reload, finished progress, SSL error dialog and share
 * menu. Each of these steps reuses the same activity and shadow. The second test calls the share
 * receiver directly with the application context and reads the chooser it starts.
 */
package galsatia.pgs.com.galsatia.components.webview;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.ServerTest;
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A document's web address in the in-app browser (progress, reload, SSL dialog, share), and the share-link receiver. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ServerTest {

    @Test
    public void documentLinkLoadsReloadsAsksAboutBadCertificatesAndShares() throws Exception {
        DocumentsActivity documents = DocumentsActivityTest.open();
        shadowOf((ListView) documents.findViewById(R.id.document_list)).performItemClick(0);
        // The intent started by the row click is read with HomeScreen.next() and used to launch
        // the browser, so the activity gets exactly the extras the list sent.
        WebViewActivity browser = HomeScreen.start(WebViewActivity.class, HomeScreen.next()).get();
        WebView web = browser.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String url = server.baseUrl() + "files/docs/eticket.pdf";
        assertEquals("E-ticket", browser.getTitle().toString());
        // A PDF address is not loaded directly: the loaded URL is the viewer prefix followed by
        // the document address, unencoded, as the expected string shows.
        assertEquals("a PDF goes through the online viewer",
            "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url, shadow.getLastLoadedUrl());

        ProgressBar progress = browser.findViewById(R.id.progress_bar);
        // Progress 60 is reported before onPageFinished, so the finish arrives on an incomplete
        // page; the shadow then counts exactly one reload.
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals("a page that stopped at 60 % loads again", 1, shadow.getReloadInvocations());
        // With progress at 100 the next finish hides the progress bar; the reload count is not
        // checked again after this.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // An AtomicBoolean is used because the anonymous handler can only capture an effectively
        // final variable; it records whether proceed() was called.
        AtomicBoolean proceeded = new AtomicBoolean();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { proceeded.set(true); }
            @Override public void cancel() { }
        };
        // An SSL_EXPIRED error carrying this certificate must raise the app's dialog, whose
        // message is compared with the ssl_error_text string.
        SslCertificate certificate = new SslCertificate("bad.example", "nobody", "01/01/2020", "01/01/2021");
        shadow.getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, certificate, url));
        Dialog ssl = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.ssl_error_text), ((TextView) ssl.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) ssl).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button click before proceeded is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("Continue goes on to the page", proceeded.get());

        // Sharing from the menu starts a chooser whose wrapped EXTRA_INTENT carries the document's
        // own address, not the viewer URL.
        shadowOf(browser).clickMenuItem(R.id.action_share);
        Intent send = HomeScreen.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareLinkReceiverOffersTheLinkToShare() throws Exception {
        // Only the intent's data URI is set; the receiver's shared text must equal that URI's
        // string.
        Intent link = new Intent().setData(android.net.Uri.parse("https://acme.example/tour"));
        new ShareUrlBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), link);
        Intent chooser = HomeScreen.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://acme.example/tour", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
