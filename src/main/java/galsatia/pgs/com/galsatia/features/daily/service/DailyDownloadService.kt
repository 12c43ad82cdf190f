/*
 * A download service for daily images and documents that reports progress only for tasks of the
 * "brief" type.
 */
package galsatia.pgs.com.galsatia.features.daily.service

import android.content.Intent

import app.download.BaseDownloadService

import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class DailyDownloadService @JvmOverloads constructor(
    private val startId: Int = StartId.DAILY_DOWNLOAD_SERVICE.value
) : BaseDownloadService() {

    override val downloaderId get() = startId

    /**
     * A null intent throws here; the "brief" marker is added before the tasks are started from it.
     */
    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        intent!!.putExtra("DownloadTask", "brief")
        startTaskFromIntent(intent, "DAILY_IMAGE", "DAILY_DOC")
    }

    override fun onTaskComplete(taskIndex: Int) {
        val task = tasks[taskIndex]
        if (task.downloadType == "brief") {
            reportProgress(100, taskIndex)
        }
    }
}
