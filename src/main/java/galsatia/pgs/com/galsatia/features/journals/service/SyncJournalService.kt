/*
 * A background service that starts one journal sync per intent, chosen by itinerary id or else by
 * reference number. The sync is subscribed on the io scheduler, and its result goes to a
 * JournalSyncObserver, which calls back finishSync or reportError; either way a Marker is posted
 * on the default event bus. When the intent asks for it, the service runs in the foreground with a
 * notification that onDestroy removes.
 */
package galsatia.pgs.com.galsatia.features.journals.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.appex.oliverstravels.R
import dagger.android.AndroidInjection
import javax.inject.Inject
import network.NetworkMonitor
import app.notifications.scheduler.SystemNotificationHelper
import org.greenrobot.eventbus.EventBus
import app.sync.JournalRepository
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.schedulers.Schedulers

class SyncJournalService : IntentService("SyncJournalService") {

    @Inject
    lateinit var journalObservables: JournalRepository

    @Inject
    lateinit var systemNotificationHelper: SystemNotificationHelper

    @Inject
    lateinit var notificationManager: NotificationManager

    private val eventBus = EventBus.getDefault()
    private var isForeground = false

    init {
        // A killed service does not get its last intent redelivered.
        setIntentRedelivery(false)
    }

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    // Posted on the event bus when a sync run has finished.
    class Marker

    fun reportError(e: Throwable) {
        LogUtils.logThrowable(e)

        // An error with no message shows no toast but still finishes the sync.
        e.message?.let { errorMessage ->
            val errorMessageToUser = when {
                errorMessage == "write failed: ENOSPC (No space left on device)" -> getString(R.string.error_out_of_memory_message)
                NetworkMonitor.isConnectionError(e) -> getString(R.string.error_network)
                else -> getString(R.string.error_general_loading)
            }

            // Toasts need the main looper, so the message is posted there from whichever thread
            // reports the error.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(this, errorMessageToUser, Toast.LENGTH_SHORT).show()
            }
        }

        finishSync()
    }

    fun finishSync() {
        eventBus.post(Marker())
    }

    private fun startForegroundNotification() {
        // The same id, 99200, is cancelled in onDestroy.
        startForeground(99200, systemNotificationHelper.createForegroundNotification())
    }

    override fun onHandleIntent(intent: Intent?) {
        LogUtils.logInfo(SyncJournalService::class.java, "ON HANDLE INTENT " + System.currentTimeMillis())

        intent ?: return

        // The flag keeps its previous value when the extra is absent, so one foreground request
        // carries over to later intents.
        isForeground = intent.getBooleanExtra("FOREGROUND_KEY", isForeground)

        if (isForeground) {
            startForegroundNotification()
        }

        val itineraryId = intent.getLongExtra("ITINERARY_ID", -1L)
        val refNumber = intent.getStringExtra("ITINERARY_REF")

        // An id other than -1 wins over the reference; with neither, no sync starts and no Marker
        // is posted.
        val syncObservable = when {
            itineraryId != -1L -> {
                LogUtils.logInfo(SyncJournalService::class.java, "Started sync for $itineraryId")
                journalObservables.synchroniseItineraryById(itineraryId)
            }
            !refNumber.isNullOrEmpty() -> {
                LogUtils.logInfo(SyncJournalService::class.java, "Started sync for $refNumber")
                journalObservables.synchroniseItineraryByRef(refNumber)
            }
            else -> {
                LogUtils.logThrowable(Exception("No correct itineraryID or refNumber"))
                null
            }
        }

        syncObservable?.subscribeOn(Schedulers.io())?.subscribe(JournalSyncObserver(itineraryId, refNumber, this))
    }

    override fun onDestroy() {
        super.onDestroy()

        if (isForeground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }
}
