package downloads

import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Action of the map / download menu buttons.
 */
object DownloadActions {

    private const val OFFLINE_MAP = "mapOffline"

    /**
     * Opens the map (at locationId when given) once the itinerary's offline map is downloaded or the
     * itinerary has none. Otherwise the itinerary's pending downloads (forceDownload: forced) and its
     * offline map download are started; the menu shows their progress.
     */
    fun startDownload(
        activity: BaseActivity,
        itineraryTask: DownloadItineraryTask?,
        itineraryId: Long,
        locationId: Int? = null,
        operatorName: String? = null,
        forceDownload: Boolean = false
    ) {
        val mapTask = itineraryTask?.tasks?.find { it.type == OFFLINE_MAP }
        if (mapTask == null || mapTask.isComplete) {
            MapActivity.start(activity, itineraryId, locationId)
            return
        }
        LogUtils.logInfo(DownloadActions::class.java, "Starting downloads for $itineraryId (${operatorName.orEmpty()})")
        activity.itineraryObservables.startTaskDownloads(itineraryTask, forceDownload)
        if (mapTask != null && !mapTask.isRunning) {
            activity.itineraryObservables.serviceStarter.resumeOrStartOfflineMaps(itineraryId)
        }
    }
}
