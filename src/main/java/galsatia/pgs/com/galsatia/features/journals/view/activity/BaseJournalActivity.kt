/*
 * Gives journal screens shared openers. A PDF asset goes to the PDF viewer with its remote url and
 * its local path, and a web address goes to FileOpener. A day number starts JournalActivity for
 * this activity's itinerary id, and the aliases only delegate to these openers.
 */
package galsatia.pgs.com.galsatia.features.journals.view.activity

import app.itinerary.ui.WindowDecorActivity
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.model.assets.Asset

abstract class BaseJournalActivity : WindowDecorActivity() {

    fun openPdf(pdfAsset: Asset, name: String) {
        MainPdfActivity.startMainPdfActivity(this,
                name,
                pdfAsset.url,
                pdfAsset.localPath)
    }

    // Names the day pages use for the openers above and below.
    fun openDocumentUrl(webpageUrl: String, name: String) = openWebpage(webpageUrl, name)
    fun openDocumentAsset(pdfAsset: Asset, name: String) = openPdf(pdfAsset, name)
    fun showPosts(day: Int) = openJournalDay(day)

    fun openWebpage(webpageUrl: String, name: String) {
        FileOpener.openWebpage(this, webpageUrl, name)
    }

    fun openJournalDay(day: Int) {
        JournalActivity.start(this, itineraryId, day)
    }
}
