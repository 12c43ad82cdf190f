/*
 * Starts the app's background work for itineraries from a single injected entry point. Each method
 * builds an explicit Intent for a refresh or download service, adds extras such as the itinerary
 * id or reference and an action code, and passes it to `startServiceCompat`. That method chooses a
 * foreground or plain start and stamps `FOREGROUND_KEY` to match. The offline-maps paths first
 * query `ItineraryTaskManager` for the "mapOffline" task. Flight maps and inspiration downloads go
 * to WorkManager workers instead of services.
 */
package app.services

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import app.itinerary.ItineraryTaskManager
import javax.inject.Inject
import javax.inject.Singleton
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService
import galsatia.pgs.com.galsatia.features.flights.services.DownloadFlightMapsWorker
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * One instance for the whole app. It holds the application context so that it can start services
 * and enqueue work outside any Activity lifecycle.
 */
@Singleton
class ServiceLauncher @Inject constructor(
    private val applicationContext: Context,
    private val downloadTaskManager: ItineraryTaskManager
) {

    /**
     * Always sends the id under `ITINERARY_ID_KEY`. The log line uses `FlightsRefreshService` as
     * its tag, not this class.
     */
    fun startFlightsRefresh(itineraryId: Long, isForeground: Boolean) {

        //Start data fetch service
        val flightsDownloadServiceIntent = Intent(applicationContext, FlightsRefreshService::class.java).apply {
            putExtra(ITINERARY_ID_KEY, itineraryId)
        }
        LogUtils.logInfo(
            FlightsRefreshService::class.java,
            "Starting flights data download for Itinerary: $itineraryId"
        )
        startServiceCompat(flightsDownloadServiceIntent, isForeground)
    }

    /**
     * Each pair is an extra key and value chosen by the caller. The `isForeground` pair only adds
     * an extra, while `isTimed` decides how the service is started. Example:
     * `startItineraryRefresh("A" to "R1")` puts A=R1 and FORCE_REFRESH_KEY=true, then starts the
     * service with `startService` and FOREGROUND_KEY=false.
     */
    fun startItineraryRefresh(
        actionAndRefNumber: Pair<String, String>,
        foregroundStarterAction: Pair<String, String>? = null,
        isForeground: Pair<String, String>? = null,
        forceRefresh: Boolean = true,
        isTimed: Boolean = false
    ) {

        val intent = Intent(applicationContext, ItineraryRefreshService::class.java).apply {
            putExtra(actionAndRefNumber.first, actionAndRefNumber.second)
            foregroundStarterAction?.let {
                putExtra(it.first, it.second)
            }
            putExtra(FORCE_REFRESH_KEY, forceRefresh)
            // Written after `FORCE_REFRESH_KEY`, so a pair that reuses that key would overwrite
            // `forceRefresh`.
            isForeground?.let {
                putExtra(it.first, it.second)
            }
        }
        startServiceCompat(intent, isTimed)
    }

    fun startItineraryRefreshByRef(
        refNumber: String,
        reloadNestings: Boolean,
        parentOnly: Boolean = false,
        isTimed: Boolean = false
    ) {
        // The reference number travels under the nestings key, `reloadNestings` travels as
        // `FORCE_REFRESH_KEY`, and the parent-only flag is always present, false by default.
        val intent = Intent(applicationContext, ItineraryRefreshService::class.java).apply {
            putExtra(REFRESH_ITINERARY_WITH_NESTINGS_KEY, refNumber)
            putExtra(FORCE_REFRESH_KEY, reloadNestings)
            putExtra(REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY, parentOnly)
        }
        startServiceCompat(intent, isTimed)
    }

    fun startInspirationDownload(type: String, itineraryId: Long) {
        // Any type other than "inspiration" is ignored without logging.
        if (type == INSPIRATION) InspirationWorker.enqueueItinerary(applicationContext, itineraryId)
    }

    /**
     * Always asks for a foreground start. The service receives the start action code together with
     * the itinerary id.
     */
    fun startOfflineMapsDownload(itineraryId: Long, notificationLabel: String? = null) {

        val mapsDownloadServiceIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra(ITINERARY_ID_KEY, itineraryId)
            putExtra(STARTER_ACTION_KEY, STARTER_ACTION_START_DOWNLOAD)
        }
        LogUtils.logInfo(ServiceLauncher::class.java, "Starting offline maps download for Itinerary: $itineraryId")

        // Make sure the download task exists before starting the service
        if (downloadTaskManager.findTask(itineraryId, DOWNLOAD_TYPE_OFFLINE_MAPS) == null) {
            LogUtils.logThrowable(Exception("Offline maps download task was not created - can't start download."))
            return
        }
        startServiceCompat(mapsDownloadServiceIntent, true)
        // This shared static on the service is overwritten only when a label is passed, so a call
        // without one leaves the previous label in place.
        notificationLabel?.let {
            OfflineMapsDownloadService.analyticsLabel = notificationLabel
        }
    }

    /**
     * Unlike `startOfflineMapsDownload`, this does not check that a task exists and does not touch
     * `analyticsLabel`.
     */
    fun startOfflineMapsResume(itineraryId: Long) {

        val mapsDownloadServiceIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra(ITINERARY_ID_KEY, itineraryId)
            putExtra(STARTER_ACTION_KEY, STARTER_ACTION_RESUME_DOWNLOAD)
        }
        startServiceCompat(mapsDownloadServiceIntent, true)
    }

    fun cancelOfflineMapsDownload(itineraryId: Long) {

        val mapsDownloadServiceIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra(STARTER_ACTION_KEY, STARTER_ACTION_CANCEL_DOWNLOAD)
            putExtra(ITINERARY_ID_KEY, itineraryId)
        }
        startServiceCompat(mapsDownloadServiceIntent, true)
    }

    fun startAllOfflineMapsDownloads() {

        val mapsDownloadServiceIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            // Sends -1 as the id because this action covers all itineraries instead of one.
            putExtra(ITINERARY_ID_KEY, ITINERARY_ID_NONE)
            putExtra(STARTER_ACTION_KEY, STARTER_ACTION_START_ALL_DOWNLOADS)
        }
        startServiceCompat(mapsDownloadServiceIntent, true)
    }

    /**
     * Enqueues the flight maps download as a one-time work request.
     */
    fun enqueueFlightMapsWork(itineraryId: Long) : Operation {

        // Put the download type and Itinerary id in the input data field - it can be used in the Worker
        val data = Data.Builder().apply {
            // The worker has to read the id under "ITINERARY_ID", which is not the
            // `ITINERARY_ID_KEY` used in the service intents. The returned `Operation` lets
            // callers observe whether enqueueing succeeded.
            putString(WORK_TAG_KEY, DOWNLOAD_TYPE_FLIGHTS)
            putLong(ITINERARY_ID, itineraryId)
        }.build()
        val worker = OneTimeWorkRequest.Builder(DownloadFlightMapsWorker::class.java)
            .setInputData(data)
            .build()

        return WorkManager.getInstance(applicationContext).enqueue(worker)
    }

    /**
     * Returns null when no offline-maps task exists, and then starts nothing. Otherwise it returns
     * Unit after resuming a task that is in progress or starting a fresh one. For example, a task
     * with `isInProgress` = false ends in `startOfflineMapsDownload(itineraryId)`.
     */
    fun resumeOrStartOfflineMaps(itineraryId: Long): Unit? {

        val task = downloadTaskManager.findTask(itineraryId, DOWNLOAD_TYPE_OFFLINE_MAPS)
        // Start or resume the download service based on the task's state
        return task?.let { if (it.isInProgress) startOfflineMapsResume(itineraryId) else startOfflineMapsDownload(itineraryId) }

    }

    /** Convenience default parametrized function, that can start any kind data download service.
     * Pass in the service class and itinerary id, isForeground defaults to false
     * Pass in pair of string values to add any other arguments to the Intent
     */
    fun <T> startItineraryService(clazz: Class<T>, itineraryId: Long, starterAction: Pair<String, String>? = null, isForeground: Boolean = false) {

        // The id goes under "ITINERARY_ID", so the target service must read that key and not
        // `ITINERARY_ID_KEY`.
        val serviceIntent = Intent(applicationContext, clazz).apply {
            starterAction?.let { putExtra(it.first, it.second) }
            putExtra(ITINERARY_ID, itineraryId)
        }
        startServiceCompat(serviceIntent, isForeground)
    }

    fun <T> startServiceByRef(clazz: Class<T>, refNumber: String, isForeground: Boolean) {
        val serviceIntent = Intent(applicationContext, clazz).apply {
            putExtra(ITINERARY_REFERENCE, refNumber)
        }
        startServiceCompat(serviceIntent, isForeground)
    }

    fun startServiceCompat(serviceIntent: Intent, isForeground: Boolean) {
        // A foreground start is used only when both conditions hold. Example: on API 25 with
        // `isForeground` = true, the intent gets FOREGROUND_KEY=false and `startService`. On API
        // 26+, `startForegroundService` requires the service to call `startForeground` quickly, so
        // it can read the extra to decide whether it must do so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForeground) {
            serviceIntent.putExtra(FOREGROUND_KEY, true)
            applicationContext.startForegroundService(serviceIntent)
        } else {
            serviceIntent.putExtra(FOREGROUND_KEY, false)
            applicationContext.startService(serviceIntent)
        }
    }

    companion object {
        private const val ITINERARY_ID_KEY = "ITINERARY_ID_KEY"
        private const val ITINERARY_ID = "ITINERARY_ID"
        private const val ITINERARY_REFERENCE = "ITINERARY_REF"
        private const val STARTER_ACTION_KEY = "STARTER_ACTION_KEY"
        private const val FORCE_REFRESH_KEY = "FORCE_REFRESH_KEY"
        private const val FOREGROUND_KEY = "FOREGROUND_KEY"
        private const val REFRESH_ITINERARY_WITH_NESTINGS_KEY = "REFRESH_ITINERARY_WITH_NESTINGS_KEY"
        private const val REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY = "REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY"
        private const val INSPIRATION = "inspiration"
        private const val WORK_TAG_KEY = "DownloadTask"
        private const val DOWNLOAD_TYPE_FLIGHTS = "flights"
        private const val DOWNLOAD_TYPE_OFFLINE_MAPS = "mapOffline"
        private const val ITINERARY_ID_NONE = -1L
        /**
         * Action codes sent as Int extras under `STARTER_ACTION_KEY` to
         * `OfflineMapsDownloadService`.
         */
        private const val STARTER_ACTION_START_DOWNLOAD = 100
        private const val STARTER_ACTION_CANCEL_DOWNLOAD = 101
        private const val STARTER_ACTION_START_ALL_DOWNLOADS = 103
        private const val STARTER_ACTION_RESUME_DOWNLOAD = 104
    }
}
