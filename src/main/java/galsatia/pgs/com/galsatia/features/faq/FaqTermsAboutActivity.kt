/*
 * Shows one of four bundled HTML pages (FAQ, about, terms, privacy policy) in a WebView, picked by
 * an integer mode that the companion's launch functions put into the start intent. onCreate reads
 * the mode, configures the WebView and its clients, then calls setupContent, which sets the title
 * and either loads the page's asset URL or restores saved WebView state. Links tapped inside a
 * page are handed to FileOpener instead of loading in place. Analytics events are logged once per
 * fresh creation and again as a screen view on each resume.
 */
package galsatia.pgs.com.galsatia.features.faq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.appex.oliverstravels.R
import app.util.FileOpener
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity

/**
 * Every entry point funnels into the same intent shape, so the mode extra is the only thing that
 * distinguishes the four screens.
 */
class FaqTermsAboutActivity : BaseActivity() {
    /**
     * The four launch functions differ only in the mode constant they store under EXTRA_MODE; the
     * start and open functions below simply delegate to them.
     */
    companion object Launcher {
        private const val EXTRA_MODE = "extra_mode"
        private const val MODE_ABOUT = 0
        private const val MODE_TERMS = 1
        private const val MODE_FAQ = 2
        private const val MODE_PRIVACY_POLICY = 3

        fun launchFaq(context: Context) {
            val intent = Intent(context, FaqTermsAboutActivity::class.java)
            intent.putExtra(
                EXTRA_MODE,
                MODE_FAQ
            )
            context.startActivity(intent)
        }

        fun launchTerms(context: Context) {
            val intent = Intent(context, FaqTermsAboutActivity::class.java)
            intent.putExtra(
                EXTRA_MODE,
                MODE_TERMS
            )
            context.startActivity(intent)
        }

        fun launchAbout(context: Context) {
            val intent = Intent(context, FaqTermsAboutActivity::class.java)
            intent.putExtra(
                EXTRA_MODE,
                MODE_ABOUT
            )
            context.startActivity(intent)
        }

        fun launchPrivacyPolicy(context: Context) {
            val intent = Intent(context, FaqTermsAboutActivity::class.java)
            intent.putExtra(
                EXTRA_MODE,
                MODE_PRIVACY_POLICY
            )
            context.startActivity(intent)
        }

        // The names the menus call the launchers by.
        val launcher: Launcher get() = this
        fun startFaq(context: Context) = launchFaq(context)
        fun startTerms(context: Context) = launchTerms(context)
        fun startAboutUs(context: Context) = launchAbout(context)
        fun startPrivacyPolicy(context: Context) = launchPrivacyPolicy(context)
        fun openFaq(context: Context) = launchFaq(context)
        fun openTerms(context: Context) = launchTerms(context)
        fun openAbout(context: Context) = launchAbout(context)
        fun openPrivacyPolicy(context: Context) = launchPrivacyPolicy(context)
    }

    private var webView: WebView? = null

    private var progressBar: ProgressBar? = null

    /**
     * Stays -1 when the intent has no mode extra; no branch in setupContent, onCreate's logging or
     * onResume matches it, so nothing is loaded or logged.
     */
    private var mode = -1
    private var url: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        mode = this.intent.getIntExtra(EXTRA_MODE,
            -1
        )

        this.webView = findViewById<WebView>(R.id.webviewHolder)
            .apply {
                webViewClient = object : WebViewClient() {
                    // Returning true tells the WebView not to navigate itself, so every link
                    // followed from a page opens through FileOpener with the current screen title,
                    // and the WebView only ever shows the page setupContent loaded.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        FileOpener.openUrl(
                            this@FaqTermsAboutActivity,
                            url,
                            this@FaqTermsAboutActivity.title.toString()
                        )
                        return true
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        progressBar?.visibility = View.GONE
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // The bar is only looked up after setupContent has started the load, so
                        // these callbacks use safe calls in case progressBar is still null.
                        progressBar?.progress = newProgress
                        if (newProgress == 100) {
                            progressBar?.visibility = View.GONE
                        } else {
                            // Show the bar again once a new page starts loading
                            if (progressBar?.visibility == View.GONE) {
                                progressBar?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.domStorageEnabled = true
            }

        // Runs before progressBar is assigned; the bar is made visible afterwards and later hidden
        // by the clients above.
        setupContent(savedInstanceState)

        progressBar = findViewById(R.id.pageLoadingProgress)
        progressBar?.visibility = View.VISIBLE
        // Logging only when there is no saved state keeps a recreated activity, such as after
        // rotation, from counting a second open; the else branch returns from onCreate, which at
        // this point only skips the event.
        if (savedInstanceState == null) {
            val event = when (mode) {
                MODE_FAQ -> R.string.ga_event_action_faq_opened
                MODE_ABOUT -> R.string.ga_event_action_about_opened
                MODE_TERMS -> R.string.ga_event_action_terms_opened
                MODE_PRIVACY_POLICY -> R.string.ga_event_action_privacy_policy_opened
                else -> return
            }
            firebaseManager
                .logEvent(
                    R.string.ga_event_category_faq_terms_about,
                    event,
                    null
                )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // A Back press first steps back through the WebView's own history and closes the screen
        // only when there is none.
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView's history is written into the activity's own bundle, which setupContent and
        // onRestoreInstanceState both read from.
        webView!!.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This callback arrives after onCreate, so the state setupContent already restored from
        // the same bundle is applied a second time here.
        webView!!.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Unlike the open event in onCreate, this screen-view event fires on every resume,
        // including returning from another app or screen.
        val event = when (mode) {
            MODE_FAQ -> R.string.ga_faq_activity_name
            MODE_ABOUT -> R.string.ga_about_activity_name
            MODE_TERMS -> R.string.ga_terms_activity_name
            MODE_PRIVACY_POLICY -> R.string.ga_privacy_policy_activity_name
            else -> return
        }
        firebaseManager
            .logEvent(
                R.string.ga_event_category_screen_view,
                event,
                null
            )
    }

    private fun aboutUrl(): String {
        // Points at a file bundled under the app's assets/html folder, which the WebView reads
        // through the android_asset URL scheme.
        return ("file:///android_asset/html/" + "about" + ".html")
    }

    private fun faqUrl(): String {
        return ("file:///android_asset/html/" + "faq" + ".html")
    }

    private fun privacyPolicyUrl(): String {
        return ("file:///android_asset/html/" + "privacy_policy" + ".html")
    }

    private fun termsUrl(): String {
        return ("file:///android_asset/html/" + "terms" + ".html")
    }

    private fun setupContent(bundle: Bundle?) {
        val webView = webView
        when (mode) {
            MODE_FAQ -> {
                setTitle(R.string.faq)
                // url is only set when the WebView was found; for an unknown mode no branch runs,
                // the title stays as it was and url stays null.
                webView?.let { url = faqUrl() }
            }
            MODE_ABOUT -> {
                setTitle(R.string.about_us)
                webView?.let { url = aboutUrl() }
            }
            MODE_TERMS -> {
                setTitle(R.string.terms)
                webView?.let { url = termsUrl() }
            }
            MODE_PRIVACY_POLICY -> {
                setTitle(R.string.privacy_policy)
                webView?.let { url = privacyPolicyUrl() }
            }
        }

        // A fresh start loads the chosen page, while a recreated activity relies on the saved
        // WebView state instead of reloading, so any in-page position is kept.
        if (bundle == null) {
            url?.let { webView!!.loadUrl(it) }
        } else {
            webView!!.restoreState(bundle)
        }
    }
}
