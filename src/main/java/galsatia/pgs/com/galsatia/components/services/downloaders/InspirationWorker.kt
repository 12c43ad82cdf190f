/*
 * Downloads the asset files of one inspiration as a WorkManager job, started either for an
 * itinerary or directly for an inspiration id passed in the input data. doWork finds the
 * inspiration through the repository or the itinerary DAO, fetches its assets one at a time with
 * tryDownloadAsset, and reports percentage progress as it goes. Progress and a running flag go to
 * ItineraryTaskManager under the "inspiration" task key only for itinerary runs;
 * fromInspirationId, set during the lookup, turns both off otherwise. A failed asset ends the work
 * with failure, while full success also posts an InspirationUpdateEvent on the default EventBus.
 */
package galsatia.pgs.com.galsatia.components.services.downloaders

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import dagger.android.HasAndroidInjector
import app.events.InspirationUpdateEvent
import app.itinerary.ItineraryTaskManager
import javax.inject.Inject
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import app.storage.MapFilePaths
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager
import galsatia.pgs.com.galsatia.rx.observables.tryDownloadAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import androidx.work.WorkManager

class InspirationWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        val TAG = InspirationWorker::class.java.simpleName

        /**
         * Each enqueue helper puts exactly one id key in the input data, so doWork reads the other
         * key as its -1 default.
         */
        fun enqueueItinerary(context: Context, itineraryId: Long) {
            val request = OneTimeWorkRequest.Builder(InspirationWorker::class.java).apply {
                setInputData(
                    Data.Builder()
                        .putLong("WORKER_ITINERARY_ID", itineraryId)
                        .build()
                )
            }.build()
            WorkManager.getInstance(context).enqueue(request)
        }

        fun enqueueInspiration(context: Context, inspirationId: Long) {
            val request = OneTimeWorkRequest.Builder(InspirationWorker::class.java).apply {
                setInputData(
                    Data.Builder()
                        .putLong("WORKER_INSPIRATION_ID", inspirationId)
                        .build()
                )
            }.build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }

    @Inject
    lateinit var inspirationRepo: InspirationManager
    @Inject
    lateinit var fileUtils: MapFilePaths
    @Inject
    lateinit var db: AppDatabase
    @Inject
    lateinit var okHttpClient: OkHttpClient
    @Inject
    lateinit var downloadTaskManager: ItineraryTaskManager

    /**
     * Set during the lookup in doWork; while true, setRunning and reportProgress do nothing.
     */
    var fromInspirationId = false

    var itineraryId: Long = -1
    var inspirationId: Long = -1

    /**
     * Fields are injected in the constructor, so they are ready before doWork runs; the cast
     * throws if the application context does not implement HasAndroidInjector.
     */
    init {
        (context.applicationContext as HasAndroidInjector).androidInjector().inject(this)
    }

    override fun onStopped() {
        super.onStopped()
        // Clears the running flag when WorkManager stops the job, so the task manager does not
        // keep showing it as running.
        setRunning(false)
        LogUtils.logMessage(TAG, "onStopped")
    }

    override fun doWork(): ListenableWorker.Result {
        LogUtils.logMessage(TAG, "Starting worker")
        itineraryId = inputData.getLong("WORKER_ITINERARY_ID", -1)
        inspirationId = inputData.getLong("WORKER_INSPIRATION_ID", -1)

        // This only logs; the lookup below still runs, and a null result ends the work as success.
        if (inspirationId < 0 && itineraryId < 0) {
            LogUtils.logException(TAG, Exception("Invalid Inspiration ID!!!"))
        }
        val inspiration = when {
            // An inspiration id of 0 is not taken as valid and falls through to the itinerary
            // lookup.
            inspirationId > 0 -> {
                fromInspirationId = true
                inspirationRepo.queryInspirationById(inspirationId)
            }
            else -> db.itineraryDao.findInspirationById(itineraryId)
        } ?: run {
            // nothing downloaded
            reportProgress(100)
            LogUtils.logMessage(TAG, "No inspiration detected")
            return ListenableWorker.Result.success()
        }
        // Itinerary runs start with inspirationId -1, so the id of the inspiration that was found
        // is used for the asset queries.
        if (inspirationId < 0) {
            inspirationId = inspiration.id.toLong()
        }
        LogUtils.logMessage(TAG, "WORKER: Inspiration detected [iti=$itineraryId/insp=$inspirationId]")
        setRunning(true)

        // load assets
        val assets = this.getAssets(inspirationId)
        if (assets.isEmpty()) {
            // nothing to download
            reportProgress(100)
            LogUtils.logMessage(TAG, "No assets to download detected")
            setRunning(false)
            return ListenableWorker.Result.success()
        }

        // Integer division: 3 assets give 33, so the loop reports 0, 33 and 66, then 100 at the
        // end; with more than 100 assets this is 0.
        val percentAsset = 100 / assets.size
        var idx = 0
        for (asset in inspirationRepo.getInspirationAssets(inspirationId)) {
            if (!tryDownloadAsset(fileUtils, db.assetDao, okHttpClient, asset)) {
                // -2 together with the exception marks the task as failed in the task manager.
                reportProgress(-2, Exception("Asset download failed: $asset"))
                setRunning(false)
                return ListenableWorker.Result.failure()
            }
            reportProgress(idx * percentAsset)
            idx++
        }
        reportProgress(100)
        setRunning(false)

        // Reached only when every asset downloaded; the early returns for no inspiration or no
        // assets post no event.
        EventBus.getDefault().post(InspirationUpdateEvent(inspiration.referenceCode, true, true))

        return ListenableWorker.Result.success()
    }

    fun setRunning(running: Boolean) {
        if (!fromInspirationId) {
            LogUtils.logMessage(TAG, "itineraryId = $itineraryId, running=$running")
            downloadTaskManager.updateTaskFlag(itineraryId, "inspiration", running)
        }
    }

    fun getAssets(inspirationId: Long): List<Asset> = inspirationRepo.getInspirationAssets(inspirationId)

    /**
     * Any exception replaces the given percent with -2.
     */
    fun reportProgress(percent: Int, exception: Throwable? = null) {
        if (!fromInspirationId) {
            if (exception == null) {
                LogUtils.logMessage(TAG, "progress: $percent")
                downloadTaskManager.updateTaskProgress(itineraryId, "inspiration", percent)
            } else {
                LogUtils.logException(TAG, exception)
                downloadTaskManager.updateTaskProgress(itineraryId, "inspiration", -2, exception)
            }
        }
    }
}
