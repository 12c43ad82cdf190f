/*
 * Rebuilds the notification schedule of every stored itinerary when BootBroadcastReceiver hands it
 * work. onHandleWork loads all itineraries ordered by departure and emits them one at a time. For
 * each one it resets the itinerary notifications and reschedules its flight notifications. Results
 * are discarded and errors are only logged. Dependencies are injected in onCreate, before
 * super.onCreate, so they are set before any work is handled.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.notifications.scheduler.NotificationScheduler
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class BootJobIntentService : JobIntentService() {

    companion object Enqueuer {
        private val TAG = BootJobIntentService::class.java.simpleName

        fun enqueue(context: Context, work: Intent) {
            // Job id 10001 groups all boot work under one job and differs from the 10003 used by
            // NotificationJobIntentService.
            JobIntentService.enqueueWork(context,
                BootJobIntentService::class.java, 10001, work)
        }
    }

    @Inject
    lateinit var notificationsHelper: NotificationScheduler

    @Inject
    lateinit var db: AppDatabase

    private val disposables = CompositeDisposable()

    private fun mapItineraries(itineraries: List<Itinerary>): ObservableSource<Unit> {
        // map is used for its side effect: each itinerary runs updateItinerary and yields Unit. An
        // empty list emits nothing and just completes.
        return Observable.fromIterable(itineraries).map { updateItinerary(it) }
    }

    private fun updateItinerary(itinerary: Itinerary) {
        notificationsHelper.resetItineraryNotifications(itinerary)
        notificationsHelper.rescheduleFlightNotifications(itinerary.id)
    }

    private fun ignoreResult(u: Unit) {}

    private fun logError(e: Throwable) {
        LogUtils.logExceptionTag(TAG, e)
    }

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        // The first exception thrown while updating an itinerary ends the stream at logError, so
        // the itineraries after it in departure order are not updated.
        val d1 = db.itineraryDao.getAllOrderedByDeparture()
                .flatMapObservable(this::mapItineraries)
                .subscribe(this::ignoreResult, this::logError)

        disposables.add(d1)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
