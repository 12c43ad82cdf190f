/*
 * Decides where an itinerary item and its documents should lead, then launches it. targetOfPair
 * chooses between the item screen and its single document. targetOf picks a PDF, a web page or the
 * item screen. openTarget hands the result to the matching activity or the URL opener.
 */
package app.itinerary2

import android.content.Context
import app.documents.DocumentItem
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

fun targetOf(document: DocumentItem, itineraryItem: ItineraryItem): OpenTarget {
    return when {
        // A non-empty path wins over a URL, so a document with both opens as a PDF.
        document.path.isNullOrEmpty().not() -> ExternalTarget.Pdf(document.title, document.path)
        // A document with neither path nor URL falls back to the item's own screen.
        document.url.isNullOrBlank() -> ItemTarget(itineraryItem)
        else -> ExternalTarget.WebPage(document.title, document.url!!)
    }
}

// An item with no own content and a single document opens that document directly
fun Pair<ItineraryItem, List<DocumentItem>>.targetOfPair(): OpenTarget {
    val item = first
    return when {
        item is DirectoryItem && item.hasChildren -> ItemTarget(item)
        // E.g. two documents, or one document with a non-blank description or a video, fall
        // through to the item screen.
        second.size == 1 && item.description.isBlank() && item.hasVideo.not() -> targetOf(
            second.first(),
            first
        )
        else -> ItemTarget(first)
    }
}

fun OpenTarget.openTarget(context: Context) {
    when (this) {
        is ItemTarget -> {
            when (val item = this.item) {
                is DirectoryItem -> {
                    DirectoryDetailsActivity.start(context, item.itineraryId, item.id)
                }
                is DailyActivityItem -> {
                    DailyActivityDetailsActivity.start(context, item.itineraryId, item.id)
                }
                is VoucherItem -> {
                    VoucherDetailsActivity.start(context, item.itineraryId, item.id)
                }
            }
        }
        is ExternalTarget.Pdf -> MainPdfActivity.start(
            context,
            title,
            null,
            path
        )
        is ExternalTarget.WebPage -> FileOpener.openUrl(context, url, title)
    }
}
