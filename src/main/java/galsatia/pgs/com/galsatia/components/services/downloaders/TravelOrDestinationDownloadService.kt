/*
 * Starts a travel or destination document download based on the DOWNLOADER_MODE extra, and decides
 * each finished task's final progress. Intents without that extra, or with any other mode, start
 * nothing.
 */
package galsatia.pgs.com.galsatia.components.services.downloaders

import android.content.Intent
import app.download.BaseDownloadService
import java.sql.SQLException
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class TravelOrDestinationDownloadService(
        override val downloaderId: Int = StartId.TRAVEL_OR_DESTINATION_DOWNLOAD_SERVICE.value) : BaseDownloadService() {

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)

        // A null intent throws here.
        val mode = intent!!.getStringExtra("DOWNLOADER_MODE") ?: return
        when (mode) {
            "TRAVEL_MODE" -> {
                // These DownloadTask strings are the same ones onTaskComplete compares
                // downloadType against.
                intent.putExtra("DownloadTask", "travel")
                startTaskFromIntent(intent, "TRAVEL_DOC")
            }
            "DESTINATION_MODE" -> {
                intent.putExtra("DownloadTask", "destination")
                startTaskFromIntent(intent, "DESTINATION_DOC")
            }
        }
    }

    /**
     * Finished Downloading Files
     *
     * @param taskIdx index of the finished task
     */
    override fun onTaskComplete(taskIdx: Int) {
        // Tasks of any other download type get no final progress report here.
        if ((tasks[taskIdx] as DownloadTask2).downloadType == "travel"
                || (tasks[taskIdx] as DownloadTask2).downloadType == "destination") {

            // Without assets, the task only succeeds if a matching document exists
            val pdfUriList = (tasks[taskIdx] as DownloadTask2).assets!!
            if (pdfUriList.size > 0) {
                reportProgress(100, taskIdx)
            } else {
                var hasDocument = false
                // An SQLException is logged and leaves hasDocument false, so the task is reported
                // as failed.
                try {
                    val docs = db.documentDao.getByItineraryAndCategory(
                            (tasks[taskIdx] as DownloadTask2).itineraryId,
                            if ((tasks[taskIdx] as DownloadTask2).downloadType == "travel") "TRAVEL_DOC" else "DESTINATION_DOC")
                    hasDocument = !docs.isEmpty()
                } catch (e: SQLException) {
                    LogUtils.logException(e)
                }

                if (hasDocument) {
                    reportProgress(100, taskIdx)
                } else {
                    // -1 means the task produced no assets and no stored document exists for the
                    // itinerary in that category.
                    reportProgress(-1, taskIdx)
                }
            }
        }
    }

    companion object
}
