/*
 * Shows one web page in an in-app WebView, with its address and screen title passed as intent
 * extras by the companion startActivity. onCreate attaches a WebViewClient that logs load errors,
 * asks the user about SSL errors and reloads pages that finish short of full progress. It also
 * attaches a WebChromeClient that drives the progress bar and asks before granting location. The
 * sslErrorShown flag links the SSL dialog to onPageFinished, so a page held by that dialog is not
 * reloaded. A fresh start loads the URL, routing PDFs through a viewer, and logs an analytics
 * event; a recreated activity restores the WebView from the bundle instead.
 */
package galsatia.pgs.com.galsatia.components.webview

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.appex.oliverstravels.R
import app.share.ShareHelper
import java.util.Locale
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.disposables.CompositeDisposable

class WebViewActivity : BaseActivity() {

    companion object {

        /**
         * The keys URL_ADDR and URL_TIT must match the ones onCreate reads. The title defaults to
         * an empty string, but a caller may pass null.
         */
        fun startActivity(context: Context, webUrl: String, title: String? = "") {
            LogUtils.logInfo(WebViewActivity::class.java, "startActivity($webUrl, $title)")
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("URL_ADDR", webUrl)
                putExtra("URL_TIT", title)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Starts as the intent extra. onSaveInstanceState overwrites it with the WebView's current
     * URL, so sharing afterwards uses the page then on screen.
     */
    private var url: String? = null
    /**
     * True while the SSL dialog waits for a choice. The WebViewClient sets it and clears it, and
     * onPageFinished reads it.
     */
    private var sslErrorShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_webview)

        // Both extras are optional. Without URL_ADDR, url stays null and no page is loaded on a
        // fresh start.
        intent?.extras?.let {
            title = it.getString("URL_TIT")
            url = it.getString("URL_ADDR")
        }

        // The bar is shown before any load starts; onPageFinished hides it once progress reaches
        // 100.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        findViewById<CustomWebView>(R.id.web_view).webViewClient = (object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // These two error callbacks only log; calling super keeps the WebView's default
                // handling.
                super.onReceivedError(view, request, error)

                LogUtils.logWarningGeneral("Error loading url on received")
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)

                LogUtils.logWarningGeneral("Http Error loading url")
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LogUtils.logWarningGeneral("SSL Error - $error")
                // The flag is set before the dialog appears, so an onPageFinished that arrives
                // while the dialog is open hides the bar instead of reloading.
                sslErrorShown = true

                val builder = AlertDialog.Builder(view.context)
                // This formatted message, which includes the error, goes only to the throwable
                // log. The dialog shows the unformatted string.
                val message = String.format(Locale.getDefault(), getString(R.string.ssl_error_text), error)
                LogUtils.logThrowable(Exception(message))

                builder.setTitle(R.string.ssl_error_title)
                // The message is blank only when primaryError is negative.
                builder.setMessage(if (error.primaryError > -1) getString(R.string.ssl_error_text) else "")

                builder.setPositiveButton(R.string.ssl_error_continue) { _, _ ->
                    handler.proceed()
                    sslErrorShown = false
                }

                builder.setNegativeButton(R.string.cancel) { _, _ ->
                    handler.cancel()
                    sslErrorShown = false
                    onBackPressed()
                }

                builder.create().apply {
                    // The dialog is not shown while the activity is finishing. In that case the
                    // handler gets neither choice and sslErrorShown stays true.
                    if (!this@WebViewActivity.isFinishing) {
                        show()
                    }
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val progressBar: ProgressBar = findViewById(R.id.progress_bar)

                // Progress comes from onProgressChanged. For example, a page that finishes with
                // the bar at 80 and no SSL dialog open is reloaded. A page at 100, or one blocked
                // by the dialog, simply hides the bar.
                if (progressBar.progress < 100 && !sslErrorShown) {
                    LogUtils.logWarning(WebViewActivity::class.java, "BAD progress, reload")
                    view.reload()
                } else {
                    LogUtils.logInfo(WebViewActivity::class.java, "OK progress, finish")
                    progressBar.visibility = View.INVISIBLE
                }
            }
        })

        findViewById<CustomWebView>(R.id.web_view).webChromeClient = (object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                val progressBar: ProgressBar = findViewById(R.id.progress_bar)

                // This re-shows a bar that onPageFinished hid, for example when a reload or a link
                // starts a new load.
                if (!progressBar.isShown) progressBar.visibility = View.VISIBLE

                progressBar.progress = newProgress
            }

            // Each path answers the callback with retain set to false, so the choice is not
            // remembered and the page can prompt again.
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                val builder = AlertDialog.Builder(this@WebViewActivity)
                builder.setMessage("$origin wants to use your location")

                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    callback.invoke(origin, true, false)
                }

                builder.setNegativeButton(R.string.cancel) { _, _ ->
                    callback.invoke(origin, false, false)
                }

                // Dismissing the dialog counts as a refusal, so the page always gets an answer.
                builder.setOnCancelListener {
                    callback.invoke(origin, false, false)
                }

                if (!this@WebViewActivity.isFinishing) {
                    builder.show()
                } else {
                    // The activity is finishing and cannot show a dialog here, so location is
                    // refused at once.
                    callback.invoke(origin, false, false)
                }
            }

        })

        // Only a fresh start loads url; a recreated activity keeps its history through
        // restoreState.
        if (savedInstanceState == null) {
            url?.let {
                // PDF files are opened through the Google Docs viewer
                val urlToLoad = if (it.endsWith(".pdf") && !it.contains(googleDocsViewer)) "$googleDocsViewer$it" else it

                findViewById<CustomWebView>(R.id.web_view).loadUrl(urlToLoad)

                // The event label joins the current itinerary's label, printed as null when there
                // is none, with the unwrapped url.
                firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_web_url,
                        R.string.ga_event_action_url_opened,
                        { itinerary: Itinerary? -> "${itinerary?.label}, $it" }
                )
            }

        } else {
            // The page and back history come from the bundle that onSaveInstanceState filled.
            findViewById<CustomWebView>(R.id.web_view).restoreState(savedInstanceState)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_share -> {
                // The share item is consumed even when there is nothing to share.
                if (url?.isNotBlank() == true) {
                    ShareHelper.shareText(this, url!!)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        findViewById<CustomWebView>(R.id.web_view).saveState(outState)
        // url itself is not written to outState. After recreation, onCreate takes it from the
        // intent extras again.
        url = findViewById<CustomWebView>(R.id.web_view).url

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<CustomWebView>(R.id.web_view).restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The lifecycle is forwarded so the WebView pauses and resumes its page work together with
        // the activity.
        findViewById<CustomWebView>(R.id.web_view).onResume()

        // A screen-view event is sent on every resume, not only the first.
        firebaseManager.sendCurrentAnalyticsEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_web_url_activity_name,
                null
        )

    }

    override fun onPause() {
        super.onPause()
        findViewById<CustomWebView>(R.id.web_view).onPause()
    }

    override fun onBackPressed() {
        // Back moves through the page history first; the activity closes only when there is no
        // earlier page.
        if (findViewById<CustomWebView>(R.id.web_view).canGoBack()) {
            findViewById<CustomWebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        disposables2.dispose()
    }

    private val disposables2 = CompositeDisposable()

    /**
     * The address of a PDF is appended to this prefix in onCreate.
     */
    private val googleDocsViewer = "https://drive.google.com/viewerng/viewer?embedded=true&url="
}
