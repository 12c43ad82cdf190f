/*
 * Gathers an itinerary's daily-activity file assets into a download task held by the inherited
 * service, and splits them into assets still to fetch and assets already stored locally.
 * queueAssets first deletes the itinerary's existing files. It then either queues the one asset
 * named by singleVideoId when that is set, or loads the activity assets from the repository and
 * sorts each by its localPath. Both paths end in finishTaskIfDone. Tasks live in the inherited
 * tasks map under the caller's id, and nothing is queued when no task exists for that id.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.service

import android.text.TextUtils
import app.download.BaseDownloadService.DownloadTask2
import app.download.ItineraryDownloadService
import javax.inject.Inject
import app.itinerary4.DailyActivitiesRepository
import app.itinerary4.ItemSync
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId
import galsatia.pgs.com.galsatia.model.assets.FileAsset

class DailyActivitiesDownloadService : ItineraryDownloadService {
    /**
     * Set once by the constructor and returned by downloaderId; defaults to the
     * DAILY_ACTIVITIES_DOWNLOAD_SERVICE start id.
     */
    private val startId: Int

    @Inject
    lateinit var assetRepo: DailyActivitiesRepository

    override val repository: ItemSync
        get() = assetRepo

    /**
     * Builds <itinerary path>/activities/<assetType>; for example itinerary 42 with type "video"
     * gives the path getItineraryPath returns for 42, followed by "/activities/video".
     */
    override fun getItineraryFilePath(itineraryId: Long, assetType: String): String {
        return internalFileUtils.getItineraryPath(itineraryId) + "/activities/" + assetType
    }

    /**
     * Puts one asset on task id's pending list without checking its localPath, so it is always
     * treated as needing download; both lists are created first when absent.
     */
    private fun addAssetToGroup(id: Int, assetId: Long) {
        val asset: FileAsset = assetRepo.getAsset(assetId)
        if (hasTask(id)) {
            val task = tasks[id] as DownloadTask2?
            if (task!!.fileAssets == null) {
                task.fileAssets = ArrayList()
            }
            if (task.pendingFileAssets == null) {
                task.pendingFileAssets = ArrayList()
            }
            task.pendingFileAssets?.add(asset)
            finishTaskIfDone(id)
        }
    }

    override fun queueAssets(id: Int, itineraryId: Long, vararg typesOfAssets: String) {
        deleteItineraryFiles(itineraryId)
        if (singleVideoId != -1L) {
            addAssetToGroup(id, singleVideoId)
            return
        }
        // Uses getAllActivityAssets once mainRepository reports the itinerary as downloaded, and
        // getActivityAssets otherwise.
        val assets: List<FileAsset> =
            if (mainRepository.isDownloaded(itineraryId)) assetRepo.getAllActivityAssets(itineraryId) else assetRepo.getActivityAssets(
                itineraryId
            )
        // Both lists are set up here so that the split below has a place to put each asset.
        if (hasTask(id)) {
            val task: DownloadTask2? = tasks[id] as DownloadTask2?
            if (task!!.fileAssets == null) {
                task.fileAssets = ArrayList()
            }
            if (task.pendingFileAssets == null) {
                task.pendingFileAssets = ArrayList()
            }
            val availableAssets: MutableList<FileAsset>? = task.fileAssets
            if (availableAssets != null) {
                val pendingAssets: MutableList<FileAsset>? =
                    task.pendingFileAssets
                if (pendingAssets != null) {
                    // Assets without a local path still have to be downloaded
                    for (asset in assets) {
                        if (TextUtils.isEmpty(asset.localPath)) {
                            pendingAssets.add(asset)
                        } else {
                            availableAssets.add(asset)
                        }
                    }
                }
            }
            // Runs even when no assets were found, so the base service still gets to settle a task
            // that has nothing to fetch.
            finishTaskIfDone(id)
        }
    }

    override val downloaderId: Int
        get() = startId

    override val downloadTaskType: String
        get() = "activities"

    @JvmOverloads
    constructor(startId: Int = StartId.DAILY_ACTIVITIES_DOWNLOAD_SERVICE.value) {
        this.startId = startId
    }
}
