/*
 * Receives the outcome of one journal sync and hands it back to the service: completion logs the
 * itinerary and signals finish, and errors are passed on for reporting.
 */
package galsatia.pgs.com.galsatia.features.journals.service

import app.rx.BaseCompletableObserver
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class JournalSyncObserver(
    private val itineraryId: Long,
    private val itineraryRef: String?,
    private val service: SyncJournalService
) : BaseCompletableObserver() {

    override fun onComplete() {
        // -1 means no id was given, so the reference is logged instead.
        if (itineraryId != -1L) {
            LogUtils.logInfo(JournalSyncObserver::class.java, "Completed sync for $itineraryId")
        } else {
            LogUtils.logInfo(JournalSyncObserver::class.java, "Completed sync for $itineraryRef")
        }
        service.finishSync()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        service.reportError(e)
    }

    override fun onSubscribe(disposable: Disposable) {}

}
