/*
 * Fills a directory download task with the file assets of an itinerary. Files go under a
 * "directory" subfolder of the itinerary directory, and the injected repository serves as the sync
 * source. Queueing first deletes the itinerary's files. It then either adds the single asset named
 * by singleVideoId, or sorts every fetched asset into already-present and pending lists. Last, it
 * lets the base class decide whether the task is done.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.service

import android.text.TextUtils
import app.download.BaseDownloadService
import app.download.ItineraryDownloadService
import javax.inject.Inject
import app.itinerary4.DirectoryRepository
import app.itinerary4.ItemSync
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId
import galsatia.pgs.com.galsatia.model.assets.FileAsset

/**
 * downloaderId defaults to the value of StartId.DIRECTORY_DOWNLOAD_SERVICE.
 */
class DirectoryDownloadService(override val downloaderId: Int = StartId.DIRECTORY_DOWNLOAD_SERVICE.value) : ItineraryDownloadService() {
    override val downloadTaskType = "directory"

    @Inject
    lateinit var assetRepo: DirectoryRepository

    /**
     * The path joins the itinerary directory, "directory" and the asset type; for example, type
     * "image" gives "<itinerary dir>/directory/image".
     */
    override fun getItineraryFilePath(itineraryId: Long, assetType: String) =
            "${internalFileUtils.getItineraryDirectory(itineraryId)}/$downloadTaskType/$assetType"

    override val repository: ItemSync
        get() = assetRepo

    /**
     * The asset is looked up before the task check, so when no task exists for requestId the
     * lookup still runs and its result is dropped.
     */
    fun addAsset(requestId: Int, fileAssetId: Long) {
        val asset = assetRepo.getAsset(fileAssetId)
        if (hasTask(requestId)) {
            (tasks[requestId] as BaseDownloadService.DownloadTask2).run {
                // Both lists are created on demand so they can be appended to; this path only adds
                // to the pending list.
                fileAssets = fileAssets ?: ArrayList()
                pendingFileAssets = pendingFileAssets ?: ArrayList()
                pendingFileAssets?.add(asset)
            }
            // After the new asset is queued, the base class decides whether the task is complete.
            finishTaskIfDone(requestId)
        }
    }

    override fun queueAssets(requestId: Int, itineraryId: Long, vararg typesOfAssets: String) {
        // The itinerary's files are deleted before either branch runs.
        deleteItineraryFiles(itineraryId)
        // -1 means no single video was requested; otherwise only that one asset is queued.
        if (singleVideoId != -1L) {
            addAsset(requestId, singleVideoId)
        } else {
            // Itineraries available offline take all assets; others take only the itinerary's own
            // assets.
            val assets = if (mainRepository.isAvailableOffline(itineraryId)) assetRepo.getAllAssets(itineraryId) else assetRepo.getItineraryAssets(itineraryId)
            if (hasTask(requestId)) {
                (tasks[requestId] as BaseDownloadService.DownloadTask2).run {
                    fileAssets = fileAssets ?: ArrayList()
                    pendingFileAssets = pendingFileAssets ?: ArrayList()
                    // An asset whose localPath is null or empty is pending download; one with a
                    // path goes to the existing list.
                    fileAssets?.let { existingFileAssets ->
                        pendingFileAssets?.let { pendingTempFileAssets ->
                            for (asset: FileAsset in assets) if (TextUtils.isEmpty(asset.localPath)) pendingTempFileAssets.add(asset) else existingFileAssets.add(asset)
                        }
                    }
                }
                finishTaskIfDone(requestId)
            }
        }
    }
}
