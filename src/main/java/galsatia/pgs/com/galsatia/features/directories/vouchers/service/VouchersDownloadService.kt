/*
 * Queues voucher files for an itinerary download task. It builds on ItineraryDownloadService,
 * which supplies the task table, the itinerary repository and the file helpers. queueAssets first
 * calls deleteItineraryFiles. It then either queues one asset through addAsset, or loads the
 * itinerary's voucher assets from assetRepo and sorts them into the task's pending and ready
 * lists. Both paths end by calling finishTaskIfDone.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.service

import android.text.TextUtils
import app.download.BaseDownloadService
import app.download.ItineraryDownloadService
import javax.inject.Inject
import app.itinerary4.ItemSync
import app.itinerary4.VoucherSync
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId
import galsatia.pgs.com.galsatia.model.assets.FileAsset

class VouchersDownloadService(
  val startId: Int = StartId.VOUCHERS_DOWNLOAD_SERVICE.value
) : ItineraryDownloadService() {

    @Inject
    lateinit var assetRepo: VoucherSync

    override val downloaderId: Int get() = startId

    override val downloadTaskType get() = "vouchers"

    /**
     * For an asset type t, the path is the itinerary directory followed by /vouchers/t.
     */
    override fun getItineraryFilePath(itnId: Long, assetType: String) = internalFileUtils.getItineraryDirectory(itnId) + "/vouchers/$assetType"

    override val repository: ItemSync get() = assetRepo

    override fun queueAssets(downloadTaskId: Int, itnId: Long, vararg typesOfAssets: String) {
        deleteItineraryFiles(itnId)
        // -1 means no single asset is set; any other id skips the itinerary-wide load below.
        if (singleVideoId != -1L) {
            // single asset mode
            addAsset(downloadTaskId, singleVideoId)
            return
        }
        // The itinerary repository decides whether only loadAssets or every asset via
        // loadAllAssets is fetched.
        val assets: List<FileAsset> = if (itineraryRepo.isDownloadLimited(itnId)) {
            assetRepo.loadAssets(itnId)
        } else {
            assetRepo.loadAllAssets(itnId)
        }
        // If no task has this id, the loaded assets are dropped and nothing is queued.
        if (hasTask(downloadTaskId)) {
            val pendingDownloadTask = tasks[downloadTaskId] as BaseDownloadService.DownloadTask2
            if (pendingDownloadTask.fileAssets == null)
                pendingDownloadTask.fileAssets = ArrayList()
            if (pendingDownloadTask.pendingFileAssets == null)
                pendingDownloadTask.pendingFileAssets = ArrayList()
            val assetsToDownload = pendingDownloadTask.fileAssets
            val pendingAssetsToDownload = pendingDownloadTask.pendingFileAssets
            if (assetsToDownload != null && pendingAssetsToDownload != null) {
                for (asset in assets) {
                    // An asset whose local path is null or empty still needs downloading; one with
                    // a path goes to fileAssets instead.
                    if (TextUtils.isEmpty(asset.localPath)) {
                        pendingAssetsToDownload.add(asset)
                    } else {
                        assetsToDownload.add(asset)
                    }
                }
            }
            finishTaskIfDone(downloadTaskId)
        }
    }

    /**
     * The asset is looked up before the task check, and it goes to the pending list whatever its
     * local path is.
     */
    fun addAsset(downloadTaskId: Int, videoId: Long) {
        val fileAsset = assetRepo.findAsset(videoId)
        if (hasTask(downloadTaskId)) {
            val pendingDownloadTask = tasks[downloadTaskId] as BaseDownloadService.DownloadTask2
            if (pendingDownloadTask.fileAssets == null)
                pendingDownloadTask.fileAssets = ArrayList()
            if (pendingDownloadTask.pendingFileAssets == null)
                pendingDownloadTask.pendingFileAssets = ArrayList()
            pendingDownloadTask.pendingFileAssets?.add(fileAsset)
                finishTaskIfDone(downloadTaskId)
        }
    }
}
