/*
 * Acts as a pass-through screen that forwards title, file name and PDF location to
 * PdfViewerActivity as an ACTION_VIEW intent. It then finishes at once, so it never stays in the
 * back stack. The companion offers several entry points that all funnel into createIntent.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainPdfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pdfIntent = Intent(this, PdfViewerActivity::class.java)
        pdfIntent.action = Intent.ACTION_VIEW

        val pdfResource = intent.getStringExtra(PDF_RESOURCE_KEY)
        // A null or blank resource forwards no data or extras, so the viewer opens with nothing to
        // load.
        if (pdfResource != null && !pdfResource.isBlank()) {
            pdfIntent.putExtra(PDF_TITLE_KEY, intent.getStringExtra(PDF_TITLE_KEY))
            pdfIntent.putExtra(PDF_FILENAME_KEY, intent.getStringExtra(PDF_FILENAME_KEY))
            pdfIntent.data = Uri.parse(pdfResource)
        }

        startActivity(pdfIntent)
        finish()
    }

    companion object {

        private const val PDF_TITLE_KEY = "pdfTitle"
        private const val PDF_FILENAME_KEY = "pdfFilename"
        private const val PDF_RESOURCE_KEY = "pdfResource"

        /**
         * Any of the three values may be null, and the extras are stored as given.
         */
        fun createIntent(context: Context, pdfTitle: String?, pdfFilename: String?, pdfResource: String?): Intent {
            val intent = Intent(context, MainPdfActivity::class.java)
            intent.putExtra(PDF_TITLE_KEY, pdfTitle)
            intent.putExtra(PDF_FILENAME_KEY, pdfFilename)
            intent.putExtra(PDF_RESOURCE_KEY, pdfResource)
            return intent
        }

        /**
         * String and String? map to the same JVM type, so the nullable-title overload below needs
         * its own JVM name. Kotlin calls with a non-null title resolve to this one.
         */
        fun start(
            context: Context,
            pdfTitle: String,
            pdfFilename: String?,
            pdfResource: String?
        ) {
            context.startActivity(createIntent(context, pdfTitle, pdfFilename, pdfResource))
        }

        // The directory, voucher and daily-activity screens pass a nullable title, some by these names.
        @JvmName("startDocument")
        fun start(context: Context, documentTitle: String?, documentFileName: String?, externalUrl: String?) =
            start(context, documentTitle ?: "", documentFileName, externalUrl)

        /**
         * Same behaviour as startFromActivity, only under another name.
         */
        fun startMainPdfActivity(context: Activity, pdfTitle: String?, pdfFilename: String?, pdfResource: String?) =
            startFromActivity(context, pdfTitle, pdfFilename, pdfResource)

        fun startFromActivity(
            context: Activity,
            pdfTitle: String?,
            pdfFilename: String?,
            pdfResource: String?
        ) {
            context.startActivity(createIntent(context, pdfTitle, pdfFilename, pdfResource))
        }
    }
}
