/*
 * Marks each incoming intent as a mapAssets task and starts it over location docs, POI docs and
 * POI images; on completion it reports 100 if any asset was gathered, otherwise -1.
 */
package galsatia.pgs.com.galsatia.features.maps.service

import android.content.Intent
import app.download.BaseDownloadService
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class MapAssetsDownloadService constructor(override val downloaderId: Int = StartId.MAP_ASSETS_DOWNLOAD_SERVICE.value) : BaseDownloadService() {

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)

        // The intent is required here; a null intent throws at this line.
        val startIntent = intent!!
        startIntent.putExtra("DownloadTask", "mapAssets")

        startTaskFromIntent(startIntent,
            "LOCATION_DOCS",
            "POI_DOCS",
            "POI_IMAGE")
    }

    override fun onTaskComplete(id: Int) {
        if (tasks[id].downloadType == "mapAssets") {
            val success = tasks[id].assets!!.size > 0
            if (success) reportProgress(100, id) else reportProgress(-1, id)
        }
    }
}
