/*
 * Downloads a list of assets for one itinerary inside a WorkManager job and records each file's
 * local path in the database. doWork reads the task type and itinerary id from the input data,
 * marks the task running in ItineraryTaskManager, fetches each asset over OkHttp into the file
 * resolveAssetFile picks, and reports percentage progress as it goes. Subclasses only decide which
 * assets to fetch through getAssets. The job fails if any asset could not be downloaded, but it
 * still tries all the others first.
 */
package galsatia.pgs.com.galsatia.features.flights.services

import okhttp3.OkHttpClient
import app.di.NamedForLongTimeout
import okhttp3.Request
import dagger.android.HasAndroidInjector
import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.itinerary.ItineraryTaskManager
import app.storage.MapFilePaths
import java.io.File
import javax.inject.Inject
import network.NetworkMonitor
import app.notifications.scheduler.SystemNotificationHelper
import okio.buffer
import okio.sink
import app.sync.AssetManager
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.rx.observables.isLinkExpired
import galsatia.pgs.com.galsatia.rx.observables.resolveAssetFile
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class BaseAssetsDownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    /**
     * Both fields are filled from input data in doWork; the progress and flag helpers unwrap
     * taskType with !!, so they require doWork to have set it first.
     */
    private var itineraryId: Long = -1
    private var taskType: String? = null
    @Inject lateinit var notificationManager: NotificationManager
    @Inject lateinit var downloadTracker: SystemNotificationHelper
    @Inject lateinit var downloadTaskManager: ItineraryTaskManager
    @Inject lateinit var db: AppDatabase
    @field:NamedForLongTimeout @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var assetStore: AssetManager
    @Inject lateinit var internalFileUtils: MapFilePaths

    init {
        (appContext as HasAndroidInjector).androidInjector().inject(this)
    }

    private fun sendLoadingProgress(progress: Int, e: Throwable? = null) {
        downloadTaskManager.updateTaskProgress(itineraryId, taskType!!, progress, e)
        LogUtils.logInfo(
            this@BaseAssetsDownloadWorker.javaClass, "itinerary#$itineraryId task=$taskType $progress%"
        )
    }

    override fun onStopped() {
        super.onStopped()
        setRunning(false)
        LogUtils.logInfo(
            this@BaseAssetsDownloadWorker.javaClass, "onStopped"
        )
    }

    override fun doWork(): Result {
        var result: Result
        // A missing task type fails the job at once without touching the running flag or any
        // assets.
        taskType = inputData.getString(DOWNLOAD_TASK_TYPE)
        if (taskType != null) {
            itineraryId = inputData.getLong(KEY_ITINERARY_ID, -1)
            setRunning(true)
            result = downloadAssets(getAssets())
        } else {
            LogUtils.logWarningGeneral("DownloadTaskType = NULL!!!")
            result = Result.failure()
        }
        return result
    }

    private fun setRunning(running: Boolean) {
        LogUtils.logInfo(
            this@BaseAssetsDownloadWorker.javaClass, "itineraryId = $itineraryId, running=$running"
        )
        downloadTaskManager.updateTaskFlag(
            itineraryId,
            taskType!!,
            running
        )
    }

    protected open fun reportProgress(completed: Int, total: Int) {
        // Progress is the share of the list done, in percent: after the asset at index 2 of 4
        // succeeds, 2 / 4 * 100 gives 50. Because the index is passed rather than a count, the
        // first success reports 0, and 100 only comes from downloadAssets at the end.
        val fProgress = completed.toFloat() / total.toFloat() * 100f
        sendLoadingProgress(fProgress.toInt())
    }

    abstract fun getAssets(): List<Asset>

    private fun downloadAsset(asset: Asset): File? {
        try {
            val link = asset.url
            // Expired links are skipped without a network call and count as a failed asset.
            if (isLinkExpired(link)) {
                return null
            }
            val file = resolveAssetFile(internalFileUtils, db.assetDao, asset)
            if (file != null) {
                // An existing file is reused and overwritten by the sink below; a null file from
                // resolveAssetFile falls through to return null.
                if (!file.exists() && !file.createNewFile()) {
                    LogUtils.logThrowable(
                        Exception(String.format("Cant create %s", file.absolutePath))
                    )
                    return null
                }
                val request = Request.Builder().url(asset.url).build()
                val call = okHttpClient.newCall(request)
                val response = call.execute()
                // use closes the response on every path, including the early return after the body
                // has been written.
                response.use {
                    if (response.body != null && response.isSuccessful) {
                        val bufferedSink = file.sink().buffer()
                        // The sink is closed by use once writeAll has copied the whole body, so
                        // the file is complete before it is returned.
                        bufferedSink.use { it.writeAll(response.body!!.source()) }
                        return file
                    } else {
                        LogUtils.logThrowable(Exception(response.toString()))
                        response.close()
                    }
                }
            }
        } catch (e: Exception) {
            if (NetworkMonitor.instance.isConnectionError(e)) {
                LogUtils.logWarning(
                    this@BaseAssetsDownloadWorker.javaClass,"Connection error"
                )
            } else if (e.message != null && e.message == WRITE_FAILED_NO_SPACE) {
                LogUtils.logWarning(
                    this@BaseAssetsDownloadWorker.javaClass,"Out of space error"
                )
            }
            LogUtils.logError(this@BaseAssetsDownloadWorker.javaClass, "Error download $asset")
            LogUtils.logThrowable(e)
        }
        return null
    }

    private fun downloadAssets(assetsToDownload: List<Asset>?): Result {
        var hasErrors = false
        // With nothing to fetch, progress is first reported as -1, then set to 100 below like a
        // normal finish.
        if (assetsToDownload == null || assetsToDownload.isEmpty()) {
            sendLoadingProgress(-1)
        } else {
            for ((index, asset) in assetsToDownload.withIndex()) {
                val file = downloadAsset(asset)
                // A failed asset sets the error flag but the loop carries on with the remaining
                // assets; only successes get a local path and a progress report.
                if (file == null) {
                    hasErrors = true
                } else {
                    asset.localPath = file.absolutePath
                    db.assetDao.update(asset)
                    reportProgress(index, assetsToDownload.size)
                }
            }
        }
        // Every run that reaches here ends at 100% with the running flag cleared, whether or not
        // some assets failed.
        sendLoadingProgress(100)
        setRunning(false)
        return if (hasErrors) Result.failure() else Result.success()
    }

    /**
     * Lets subclasses query by the itinerary id that doWork read from input data.
     */
    val longItineraryId: Long
        get() = itineraryId

    companion object {
        const val DOWNLOAD_TASK_TYPE = "DownloadTask"
        const val KEY_ITINERARY_ID = "ITINERARY_ID"
        /**
         * Compared for equality with the exception message in downloadAsset.
         */
        const val WRITE_FAILED_NO_SPACE = "write failed: ENOSPC (No space left on device)"
    }
}
