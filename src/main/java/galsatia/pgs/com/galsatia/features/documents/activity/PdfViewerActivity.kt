/*
 * Shows a local PDF with swipe paging and lets the user share it. onCreate takes the file path,
 * page and title from the saved state when present, and otherwise from the intent data and extras.
 * onSaveInstanceState writes those values back under its own keys. The opened event is only sent
 * on first creation, while the screen-view event is sent on every resume.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.appex.oliverstravels.R
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import pdf.PdfViewCallback
import app.share.ShareHelper
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity

class PdfViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf_viewer)

        // Skipped when the activity is recreated, for example after rotation, so one open is
        // counted once.
        if (savedInstanceState == null) {
            firebaseManager.sendLabelledAnalyticsEvent(
                R.string.ga_event_category_pdf,
                R.string.ga_event_action_pdf_opened,
                { it?.title + ", ${intent.getStringExtra(PDF_FILENAME_KEY)}" }
            )
        }

        var pdfPath: String? = null
        if (savedInstanceState != null && savedInstanceState.containsKey(FILE_PATH_KEY)) {
            pdfPath = savedInstanceState.getString(FILE_PATH_KEY)
        } else {
            intent?.let {
                it.data?.let {
                    pdfPath = it.encodedPath
                }
            }
        }

        // Without a path, the viewer is left empty.
        pdfPath?.let {
            val pdfViewer = findViewById<PDFView>(R.id.pdfViewer)
            pdfViewer.fromFile(File(it))
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableAnnotationRendering(true)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .defaultPage(if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_KEY))
                    savedInstanceState.getInt(PAGE_KEY) else 0)
                .onLoad(PdfViewCallback(pdfViewer))
                .load()
        }

        // The saved title takes precedence over the intent extra.
        title = if (savedInstanceState != null && savedInstanceState.containsKey(PDF_TITLE))
            savedInstanceState.getString(PDF_TITLE) else intent.getStringExtra(PDF_TITLE_KEY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the current page so that defaultPage can restore it in onCreate.
        outState.putInt(PAGE_KEY, findViewById<PDFView>(R.id.pdfViewer).currentPage)

        // The path is re-derived from the intent data, not taken from the value read in onCreate.
        intent?.let {
            it.data?.let {
                it.encodedPath?.let { path ->
                    outState.putString(FILE_PATH_KEY, path)
                }
            }
        }

        outState.putString(PDF_TITLE, title?.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Frees the viewer's resources before super.onDestroy, while the view is still looked up
        // in the layout.
        findViewById<PDFView>(R.id.pdfViewer).recycle()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()

                true
            }
            R.id.action_share -> {
                // Shares the original data URI without extra text, and does nothing when the
                // intent has no data. The tap is consumed either way.
                intent.data?.let {
                    firebaseManager.sendLabelledAnalyticsEvent(
                        R.string.ga_event_category_share,
                        R.string.ga_event_action_share_document,
                        { it?.title + ", ${intent.getStringExtra(PDF_FILENAME_KEY)}" })
                    ShareHelper.sharePdf(this, null, it)
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendCurrentAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_pdf_activity_name,
            null
        )
    }

    companion object {
        /**
         * These three keys are used only for saved state. The next two must match the extra names
         * used by MainPdfActivity.
         */
        private const val PAGE_KEY = "galsatia.pgs.com.galsatia.PAGE"
        private const val FILE_PATH_KEY = "galsatia.pgs.com.galsatia.FILE_PATH"
        private const val PDF_TITLE = "galsatia.pgs.com.galsatia.PDF_TITLE"
        private const val PDF_TITLE_KEY = "pdfTitle"
        private const val PDF_FILENAME_KEY = "pdfFilename"
    }
}
