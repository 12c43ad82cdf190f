/*
 * Runs journal downloads through the base download service, tagging each intent as a journal task
 * and reporting full progress when such a task completes.
 */
package galsatia.pgs.com.galsatia.features.journals.service

import android.content.Intent
import app.download.BaseDownloadService
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class JournalDownloadService(val startId: Int = StartId.JOURNAL_DOWNLOAD_SERVICE.value) : BaseDownloadService() {
    override val downloaderId: Int
        get() = startId

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // A null intent throws here, after the base handler has run.
        intent!!.putExtra("DownloadTask", "journal")
        startTaskFromIntent(intent, "JOURNAL_IMAGE")
    }

    override fun onTaskComplete(index: Int) {
        if (tasks[index].downloadType == "journal") {
            reportProgress(100, index)
        }
    }
}
