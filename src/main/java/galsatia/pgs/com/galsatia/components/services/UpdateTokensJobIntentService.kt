/*
 * Background work that registers the device's current Firebase messaging token for the reference
 * number of one itinerary. enqueue puts the itinerary ID into the intent and schedules the job.
 * onHandleWork blocks while it fetches the token, loads the itinerary from the database, and hands
 * both to the Firebase manager. Both dependencies are injected in onCreate, before any work runs.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Service responsible for updating push tokens on the api
 */
class UpdateTokensJobIntentService : JobIntentService() {

    @Inject
    lateinit var firebaseManager: FirebaseManager

    @Inject
    lateinit var db: AppDatabase

    companion object {
        fun enqueue(context: Context, work: Intent, itineraryId: Long) {
            work.putExtra("ITINERARY_ID_EXTRA", itineraryId)
            // This fixed job ID must be used for every enqueue of this class, and it is separate
            // from the ID used by the remove service.
            enqueueWork(context, UpdateTokensJobIntentService::class.java, 66633, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val itineraryId: Long = intent.getLongExtra("ITINERARY_ID_EXTRA", -1)
        // The extra defaults to -1 when it is missing, so an absent, zero or negative ID ends the
        // work before any token fetch or lookup.
        if (itineraryId <= 0) {
            return
        }
        var itinerary: Itinerary? = null
        var pushToken: String? = null
        try {
            // Tasks.await blocks the worker thread until the token task completes, and it throws
            // if that task failed. onHandleWork runs off the main thread, so blocking is permitted
            // here.
            pushToken = Tasks.await(FirebaseMessaging.getInstance().token)
            // If no row has this ID, itinerary stays null and registration is skipped below.
            itinerary = db.itineraryDao.queryForId(itineraryId)
        } catch (ex: Exception) {
            logUpdateError(itineraryId, ex)
        }

        // Any exception above leaves the token or the itinerary null. In that case nothing is
        // registered, and the exception is logged.
        if (pushToken != null && itinerary != null) {
            firebaseManager.registerToken(pushToken, itinerary.refNumber)
                .subscribe({ onUpdateSuccess(it) }) { logUpdateError(itineraryId, it) }
        }
    }

    override fun onCreate() {
        dagger.android.AndroidInjection.inject(this)
        super.onCreate()
    }

    private fun onUpdateSuccess(result: Unit) { }

    private fun logUpdateError(itineraryId: Long, it: Throwable) {
        // Only the itinerary ID and the original stack trace are kept. The cause's message is not
        // carried over.
        val throwable = Exception("Couldn't update tokens for itinerary: $itineraryId")
        throwable.stackTrace = it.stackTrace
        LogUtils.logThrowable(throwable)
    }

}
