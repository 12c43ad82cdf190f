/*
 * Runs asset downloads for an IntentService. Each incoming intent is stamped with the subclass's
 * downloaderId and may switch the service to a foreground notification. A subclass then calls
 * startTaskFromIntent, which registers a DownloadTask2 in tasks under that id. queueAssets
 * subscribes to the asset query, collects every asset and the ones still lacking a local path, and
 * on completion hands off either to onTaskComplete or to finishDownload. finishDownload fetches
 * each pending asset over HTTP with downloadAsset, stores its path in the database and reports
 * progress to ItineraryTaskManager through reportProgress, then ends with a result code and
 * removes the task. The tasks map is the shared state, and every method after startTaskFromIntent
 * expects the entry for serviceId to exist.
 */
package app.download

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import app.itinerary.ItineraryTaskManager
import app.notifications.scheduler.SystemNotificationHelper
import app.storage.MapFilePaths
import app.sync.AssetManager
import network.NetworkMonitor
import app.rx.BaseObserver
import dagger.android.AndroidInjection
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.rx.observables.isLinkExpired
import galsatia.pgs.com.galsatia.rx.observables.resolveAssetFile
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File

abstract class BaseDownloadService : IntentService(BaseDownloadService::class.java.name) {

    @Inject
    internal lateinit var notificationManager: NotificationManager

    @Inject
    internal lateinit var systemNotificationHelper: SystemNotificationHelper

    @Inject
    internal lateinit var downloadTaskManager: ItineraryTaskManager

    @Inject
    lateinit var db: AppDatabase

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var assetsObservables: AssetManager

    @Inject
    lateinit var internalFileUtils: MapFilePaths

    /**
     * Kept across intents. onHandleIntent uses it as the default when FOREGROUND_KEY is absent,
     * and onDestroy tears down the notification only when it is set.
     */
    private var foreground: Boolean = false
    /**
     * Holds one DownloadTask2 per downloader id. startTaskFromIntent replaces any existing entry
     * for the same id, and finishDownload removes it when done. Methods that call
     * tasks.get(serviceId) and then use the result directly assume the entry is present.
     */
    val tasks = SparseArray<DownloadTask2>()
    private val disposables = CompositeDisposable()

    /**
     * @return ID of this downloader service, put into the handled intent as DOWNLOADER_ID
     */
    protected abstract val downloaderId: Int

    /**
     * Called each time a single Asset finishes its download and its local path is stored in the database.
     *
     * @return `true` if the saved asset was handled successfully
     */
    protected open fun onAssetSaved(serviceId: Int, asset: Asset, savedFile: File): Boolean {
        // The default accepts every saved asset, so finishDownload counts each one toward
        // progress.
        return true
    }

    protected abstract fun onTaskComplete(serviceId: Int)

    /**
     * Changes current status for task [.tasks] for specified [Service]
     *
     * @param serviceId Id of the [Service] from [.getDownloaderId]
     * @param isRunning Service's running state.
     */
    fun setTaskRunning(serviceId: Int, isRunning: Boolean) {
        // A missing task is ignored, so calling this after the task was removed does nothing.
        val downloadTask = tasks.get(serviceId)
        if (downloadTask != null) {
            LogUtils.logInfo(this.javaClass, "[" + downloadTask.itineraryId + "] " + downloadTask.downloadType + " running=" + isRunning)
            downloadTaskManager.updateTaskFlag(downloadTask.itineraryId, downloadTask.downloadType, isRunning)
        }
    }


    protected open fun updateProgress(serviceId: Int) {
        val task = tasks.get(serviceId)
        // Counts only successfully saved assets. Example: with 3 pending assets the second success
        // gives 2 / 3 * 100 = 66.67, which toInt truncates to 66; the third gives 100.
        task.progress = task.progress + 1
        val percentage = (task.progress.toFloat() / task.pendingAssets!!.size * 100.0f).toInt()
        reportProgress(percentage, serviceId)
    }

    protected open fun finishDownload(serviceId: Int) {
        val task = tasks.get(serviceId)

        // With nothing left to fetch, -1 is reported and the task is cleared without touching the
        // network.
        if (task.pendingAssets!!.size == 0) {
            reportProgress(-1, serviceId)
            setTaskRunning(serviceId, false)
            tasks.remove(serviceId)
            return
        }

        // Set by any failed download or by an asset that onAssetSaved rejects. The loop keeps
        // going, so later assets are still attempted.
        var assetError = false
        val pendingAssetIterator = task.pendingAssets
        if (pendingAssetIterator != null) {
            for (pendingAsset in pendingAssetIterator) {
                if (pendingAsset.localPath == null) {
                    val assetFile = downloadAsset(serviceId, pendingAsset)
                    if (assetFile != null) {
                        // The path is written to the database before onAssetSaved runs, so an
                        // asset the hook rejects still keeps its recorded local path.
                        pendingAsset.localPath = assetFile.absolutePath
                        db.assetDao.update(pendingAsset)

                        val onAssetSavedSuccess = onAssetSaved(serviceId, pendingAsset, assetFile)
                        if (onAssetSavedSuccess) {
                            updateProgress(serviceId)
                        } else {
                            LogUtils.logThrowable(Exception("Error while downloading file (type: " + pendingAsset.type))
                            assetError = true
                        }

                    } else {
                        assetError = true
                    }

                } else {
                    // An asset whose localPath is non-null, including an empty string, is logged
                    // and skipped here without counting toward progress.
                    LogUtils.logThrowable(Exception("Asset should not have local path"))
                }
            }
        }

        if (assetError) {
            LogUtils.logInfo(this.javaClass, "Downloading assets finished with error")
        } else {
            LogUtils.logInfo(this.javaClass, "Downloading assets finished successfully")
        }

        if (assetError) {
            // Result codes are -3 for out of space, -4 for a connection error and -2 for any other
            // failure. Out of space is checked first, so if one asset ran out of space and another
            // lost the connection, the task reports -3. An expired link sets no flag and gives -2.
            when {
                task.outOfSpace -> reportProgress(-3, serviceId, task.error)
                task.connectionError -> reportProgress(-4, serviceId, task.error)
                else -> reportProgress(-2, serviceId, task.error)
            }
        } else {
            reportProgress(100, serviceId, task.error)
        }

        // Runs after both outcomes, so the running flag is cleared and the entry is dropped once
        // the loop ends.
        setTaskRunning(serviceId, false)
        tasks.remove(serviceId)
    }


    /**
     * Downloads single Asset and saves it on the disk.
     *
     * @param serviceId Id of the service whose task is processed
     * @param asset     Asset to be downloads and saved
     * @return A valid [File] if asset is downloaded successfully, `null` otherwise.
     */
    private fun downloadAsset(serviceId: Int, asset: Asset): File? {
        try {
            val link = asset.url

            // An expired link returns null without setting task.error or any flag, which
            // finishDownload counts as a generic failure.
            if (isLinkExpired(link)) {
                // Link has expired, nothing to download
                return null
            }

            // A null target falls through to the final return null, again with no error recorded.
            val targetFile = resolveAssetFile(internalFileUtils, db.assetDao, asset)

            if (targetFile != null) {

                // An existing file is reused. The okio sink below opens it without append, so its
                // old contents are replaced.
                if (!targetFile.exists() && !targetFile.createNewFile()) {
                    LogUtils.logThrowable(Exception(String.format("Cant create %s", targetFile.absolutePath)))
                    return null
                }

                val requestBuilder = Request.Builder()
                val request = requestBuilder
                        .url(asset.url)
                        .build()

                val call = okHttpClient.newCall(request)
                // This is a blocking call. Network failures throw and are handled by the catch
                // block below.
                val response = call.execute()

                if (response.body != null && response.isSuccessful) {
                    val body = response.body
                    // response.use closes the response after the body is copied, and sink.use
                    // closes the file, even if writeAll throws.
                    response.use {
                        val sink = targetFile.sink().buffer()
                        sink.use { it.writeAll(body!!.source()) }
                    }

                    return targetFile
                } else {
                    // The HTTP status code is kept in task.error, so the final negative report
                    // carries it.
                    tasks.get(serviceId).error = Exception("response not successful, code: " + response.code)
                    LogUtils.logThrowable(Exception(response.toString()))
                    response.close()
                }
            }
        } catch (e: Exception) {
            val task = tasks.get(serviceId)

            task.error = e

            // Classification sets at most one flag per exception. The out-of-space case is
            // recognised only by this exact message text, so any other wording falls through to
            // the generic -2 outcome.
            if (NetworkMonitor.isConnectionError(e)) {
                task.connectionError = true
                LogUtils.logWarning(this.javaClass, "Connection error")
            } else if (e.message != null && e.message == "write failed: ENOSPC (No space left on device)") {
                task.outOfSpace = true
                LogUtils.logWarning(this.javaClass, "Out of space error")
            }

            LogUtils.logError(this.javaClass, "Error download $asset")
            LogUtils.logThrowable(e)
        }

        return null
    }

    /**
     * Creates a queue for assets of a specified types.
     *
     * @param serviceId      Id of the [Service] for current [.tasks]
     * @param typesOfAssets  Types of Asset to be queued in current task.
     */
    open fun queueAssets(serviceId: Int, itineraryId: Long, vararg typesOfAssets: String) {
        // The observer may receive several lists. Each one is appended, so the task's lists grow
        // across emissions rather than being replaced.
        assetsObservables.getAssetsOfTypes(itineraryId, *typesOfAssets).subscribe(object : BaseObserver<List<Asset>>() {
            override fun onNext(assets: List<Asset>) {
                // If the task was removed in the meantime, the emission is dropped.
                if (!hasTask(serviceId)) {
                    return
                }

                if (tasks.get(serviceId).assets == null) {
                    tasks.get(serviceId).assets = ArrayList()
                }

                if (tasks.get(serviceId).pendingAssets == null) {
                    tasks.get(serviceId).pendingAssets = ArrayList()
                }

                for (asset in assets) {
                    // TextUtils.isEmpty treats null and an empty string alike, so both count as
                    // not yet downloaded. Every asset, pending or not, goes into assets.
                    if (TextUtils.isEmpty(asset.localPath)) {
                        tasks.get(serviceId).pendingAssets!!.add(asset)
                    }

                    tasks.get(serviceId).assets!!.add(asset)
                }

                // If this task hasn't been canceled and after querying database all pending assets are downloaded
                // it's marked as complete
            }

            override fun onComplete() {
                if (!hasTask(serviceId)) {
                    return
                }
                // With no pending assets, the subclass decides what completion means. Otherwise
                // downloading starts here, on whichever thread delivers onComplete.
                if (tasks.get(serviceId).pendingAssets == null || tasks.get(serviceId).pendingAssets!!.isEmpty()) {
                    onTaskComplete(serviceId)
                } else {
                    finishDownload(serviceId)
                }
            }
        })
    }

    /**
     * Report progress of current task. Task can have any state:
     *
     * * Has finished: (progress == 100)
     * * Has failed: (progress < 0)
     * * Is queued or running: (0 <= progress < 100)
     *
     * @param serviceId   Index of current downloadService
     * @param progress    current progress of the task, from 0 to 100, negative if the task has failed
     * @param throwable   [Exception] thrown during processing this task.
     */
    fun reportProgress(progress: Int, serviceId: Int, throwable: Throwable? = null) {
        val task = tasks.get(serviceId)
        downloadTaskManager.updateTaskProgress(task.itineraryId, task.downloadType, progress, throwable)

        // Values from 1 to 99 are logged at debug level; 0, 100 and the negative codes are logged
        // at info level.
        if (progress < 100 && progress > 0) {
            LogUtils.logDebug(this.javaClass, "[" + serviceId + "] itinerary#" + task.itineraryId + " task=" + task.downloadType + " " + progress + "%")
        } else {
            LogUtils.logInfo(this.javaClass, "[" + serviceId + "] itinerary#" + task.itineraryId + " task=" + task.downloadType + " " + progress + "%")
        }
    }


    /**
     * Mutable state of one download run. progress counts saved assets, not percent. The flags and
     * error are written by the download methods and read by finishDownload to pick the final code.
     * Subclasses use the FileAsset lists in place of the Asset lists.
     */
    class DownloadTask2(val downloadType: String, val itineraryId: Long) {
        var assets: ArrayList<Asset>? = null
        var pendingAssets: ArrayList<Asset>? = null
        var fileAssets: MutableList<FileAsset>? = null
        var pendingFileAssets: MutableList<FileAsset>? = null

        var progress: Int = 0
        var outOfSpace: Boolean = false
        var connectionError: Boolean = false
        var error: Throwable? = null
    }

    override fun onCreate() {
        // Injection must come before super.onCreate so the lateinit fields are set before any
        // intent is handled.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every task still in the map is marked not running, because the service is going away
        // before finishDownload could clear it.
        val amount = tasks.size()
        for (i in 0 until amount) {
            setTaskRunning(tasks.keyAt(i), false)
        }
        LogUtils.logInfo(this.javaClass, "onDestroy")
        disposables.dispose()

        if (foreground) {
            stopForeground(true)
            // Uses the same notification id as startForegroundNotification, so the foreground
            // notification is removed.
            notificationManager.cancel(99200)
        }
    }

    /**
     * Only prepares the intent. Subclasses call super first and then start the task, so
     * startTaskFromIntent can read DOWNLOADER_ID from it.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // Service's ID
        intent.putExtra(DOWNLOADER_ID, downloaderId)

        // Runs current task in foreground, a static notification is shown while downloading files.
        foreground = intent.getBooleanExtra(FOREGROUND_KEY, foreground)
        if (foreground) {
            startForegroundNotification()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        val amount = tasks.size()
        for (i in 0 until amount) {
            setTaskRunning(tasks.keyAt(i), false)
        }
        LogUtils.logInfo(this.javaClass, "onTaskRemoved")
    }

    protected fun hasTask(serviceId: Int): Boolean {
        return tasks.get(serviceId) != null
    }

    protected fun startTaskFromIntent(intent: Intent, vararg typesOfAssets: String) {
        // A missing DOWNLOADER_ID gives -1, and a missing ITINERARY_ID also gives -1. Only a
        // missing download type aborts.
        val serviceId = intent.getIntExtra(DOWNLOADER_ID, -1)
        val downloadType = intent.getStringExtra(DownloadTask)
        if (downloadType == null) {
            LogUtils.logWarningGeneral("DownloadTaskType = NULL!!!")
            return
        }

        val itineraryId = intent.getLongExtra(ITINERARY_ID, -1)
        // The task is registered before it is marked running and queued, because both of those
        // steps look it up by serviceId.
        tasks.put(serviceId, DownloadTask2(downloadType, itineraryId))
        setTaskRunning(serviceId, true)
        queueAssets(serviceId, itineraryId, *typesOfAssets)
    }

    private fun startForegroundNotification() {
        startForeground(99200, systemNotificationHelper.createForegroundNotification())
    }

    companion object {

        /**
         * Uses the same key string as ItineraryDownloadService.DOWNLOAD_TASK, so the type written
         * there is read by startTaskFromIntent.
         */
        val DownloadTask = "DownloadTask"

        val ITINERARY_ID = "ITINERARY_ID"

        private val DOWNLOADER_ID = "DOWNLOADER_ID"

        private val FOREGROUND_KEY = "FOREGROUND_KEY"
    }
}
