/*
 * Specialises the download service for itinerary files stored as FileAsset records. onHandleIntent
 * stamps the intent with this service's task type, reads an optional single-video id and registers
 * the task through startTaskFromIntent. The overridden finishDownload and updateProgress work on
 * pendingFileAssets: each file is saved under a per-type itinerary directory and its path is
 * stored through the abstract repository. finishTaskIfDone chooses between onTaskComplete and
 * finishDownload using those file lists. deleteItineraryFiles removes files from three type
 * directories when their database lookup fails.
 */
package app.download

import okhttp3.Request
import android.content.Intent
import app.itinerary4.ItemSync
import app.storage.deleteFileIfExists
import app.storage.extractFileName
import app.storage.ensureDirectory
import app.storage.listFilesOrEmpty
import java.io.File
import javax.inject.Inject
import network.NetworkMonitor
import okio.buffer
import okio.sink
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.rx.observables.isLinkExpired
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class ItineraryDownloadService : BaseDownloadService() {

    abstract val repository: ItemSync

    @Inject
    lateinit var mainRepository: MainRepository
    val itineraryRepo: MainRepository get() = mainRepository

    /**
     * Stays -1 when the intent carries no DOWNLOADD_SINGLE_VIDEO extra.
     */
    var singleVideoId = -1L

    protected abstract val downloadTaskType: String

    protected abstract fun getItineraryFilePath(itineraryId: Long, type: String): String


    override fun updateProgress(serviceId: Int) {
        // Reports only when pendingFileAssets is set; if it is null, the counter still rises but
        // nothing is sent. Example: with 4 files, the first success gives 1 / 4 * 100 = 25.
        val task = tasks[serviceId]
        task.progress = task.progress + 1
        val pendingFileAssets = task.pendingFileAssets
        if (pendingFileAssets != null) {
            val percentage = (task.progress.toFloat() / pendingFileAssets.size * 100f).toInt()
            reportProgress(percentage, serviceId)
        }
    }

    override fun finishDownload(serviceId: Int) {
        val task = tasks[serviceId]

        // A null list counts as empty, so -1 is reported and the task is removed.
        if ((task.pendingFileAssets?.size ?: 0) == 0) {
            reportProgress(-1, serviceId)
            setTaskRunning(serviceId, false)
            tasks.remove(serviceId)
            return
        }

        var assetError = false

        val pendingAssetIterator = task.pendingFileAssets
        if (pendingAssetIterator != null) {
            for (pendingAsset in pendingAssetIterator) {
                // localPath is non-nullable here, so an empty string marks a file not yet
                // downloaded. Unlike the base class, there is no onAssetSaved step, and each save
                // counts straight toward progress.
                if (pendingAsset.localPath.isEmpty()) {
                    val savedFile = downloadFileAsset(serviceId, task.itineraryId, pendingAsset)
                    if (savedFile != null) {
                        pendingAsset.localPath = savedFile.absolutePath
                        repository.updateAsset(pendingAsset)
                        updateProgress(serviceId)

                    } else {
                        assetError = true
                    }
                } else {
                    LogUtils.logThrowable(Exception("FileAsset should not have local path"))
                }
            }
        }

        if (assetError) {
            LogUtils.logInfo(this.javaClass, "Downloading assets finished with error")
        } else {
            LogUtils.logInfo(this.javaClass, "Downloading assets finished successfully")
        }

        // Picks the code the same way as the base class: -3 for out of space before -4 for a
        // connection error, and -2 otherwise.
        if (assetError) {
            when {
                task.outOfSpace -> reportProgress(-3, serviceId, task.error)
                task.connectionError -> reportProgress(-4, serviceId, task.error)
                else -> reportProgress(-2, serviceId, task.error)
            }
        } else {
            reportProgress(100, serviceId, task.error)
        }

        setTaskRunning(serviceId, false)
        tasks.remove(serviceId)
    }

    override fun onHandleIntent(intent: Intent?) {
        // super adds the downloader id and handles the foreground flag before this method adds the
        // task type. Both are then read by startTaskFromIntent.
        super.onHandleIntent(intent)

        if (intent == null) {
            return
        }

        intent.putExtra(DOWNLOAD_TASK, downloadTaskType)


        // The extra is a string, so a non-numeric value makes toLong throw.
        singleVideoId = intent.getStringExtra(DOWNLOADD_SINGLE_VIDEO)?.toLong() ?: -1

        // No asset types are passed, so queueAssets receives an empty type list.
        startTaskFromIntent(intent)
    }


    override fun onTaskComplete(serviceId: Int) {
        val task = tasks[serviceId]

        // Only tasks of this service's own type report 100; other types report nothing here.
        if (task.downloadType == downloadTaskType) {
            reportProgress(100, serviceId)
        }
    }


    fun deleteItineraryFiles(itineraryId: Long) {
        // Concatenates the files of three type directories into one list.
        val filesToDelete = listFilesOrEmpty(getItineraryFilePath(itineraryId, "BUTTON_ATTACHMENT_FILE")) +
                listFilesOrEmpty(getItineraryFilePath(itineraryId, "VIDEO")) +
                listFilesOrEmpty(getItineraryFilePath(itineraryId, "BACKGROUND_IMAGE"))

        for (file in filesToDelete) {
            val path = file.path

            // The success callback does nothing, so a file is deleted only when the lookup for its
            // path ends in an error.
            repository.fetchAssetSingleByPath(path).subscribe({ }, { throwable -> deleteFileOnError(file, throwable) })
        }
    }

    fun finishTaskIfDone(serviceId: Int) {
        if (!hasTask(serviceId)) {
            return
        }

        // Mirrors the base class's onComplete check, but on the FileAsset list.
        if (tasks[serviceId].pendingFileAssets == null || tasks[serviceId].pendingFileAssets!!.isEmpty()) {
            onTaskComplete(serviceId)
        } else {
            finishDownload(serviceId)
        }
    }

    private fun downloadFileAsset(serviceId: Int, itineraryId: Long, asset: FileAsset): File? {
        try {
            val link = asset.url

            if (isLinkExpired(link)) {
                return null
            }

            // Files land in a directory chosen by the asset's type and are named by
            // extractFileName of the URL.
            val path = getItineraryFilePath(itineraryId, asset.type)
            val targetDirectory = File(path)

            targetDirectory.ensureDirectory()

            val filename = asset.url.extractFileName()

            // A URL with no extractable name is skipped with no error recorded, which gives the
            // generic -2 outcome.
            if (filename == null) {
                LogUtils.logWarningGeneral("Filename is NULL!!! ServiceId = [$serviceId], ItineraryId = [$itineraryId]")
                return null
            }

            val targetFile = File(targetDirectory, filename)

            // An existing file with the same name is reused and overwritten by the sink.
            if (!targetFile.exists() && !targetFile.createNewFile()) {
                LogUtils.logThrowable(Exception("Can't create " + targetFile.absolutePath + ". ServiceId = [" + serviceId + "], ItineraryId = [" + itineraryId + "]"))
                return null
            }

            val requestBuilder = Request.Builder()
            val request = requestBuilder
                    .url(asset.url)
                    .build()

            val call = okHttpClient.newCall(request)
            val response = call.execute()

            if (response.body != null && response.isSuccessful) {
                val body = response.body
                response.use {
                    targetFile.sink().buffer().use { sink ->
                        sink.writeAll(body!!.source())
                    }
                }

                return targetFile
            } else {
                // HTTP failures keep the status code in task.error.
                tasks[serviceId].error = Exception("response not successful, code: " + response.code)
                LogUtils.logThrowable(Exception(response.toString()))
                response.close()
            }
        } catch (e: Exception) {
            val task = tasks[serviceId]

            task.error = e

            // Sets at most one flag. Out of space is recognised only by this exact message;
            // anything else ends as -2.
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

    companion object {

        /**
         * Has the same value as BaseDownloadService.DownloadTask, which startTaskFromIntent reads.
         */
        val DOWNLOAD_TASK = "DownloadTask"

        val ITINERARY_ID = "ITINERARY_ID"

        val DOWNLOADD_SINGLE_VIDEO = "DOWNLOADD_SINGLE_VIDEO"

        /**
         * The throwable is ignored, so any failed lookup leads to deletion.
         */
        private fun deleteFileOnError(file: File, throwable: Throwable) {
            deleteFileIfExists(file.path)
        }

    }

}
