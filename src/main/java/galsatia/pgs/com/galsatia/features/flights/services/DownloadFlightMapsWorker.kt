/*
 * Supplies the base worker with this itinerary's FLIGHT_MAP assets from the database, using an
 * empty list when the query returns null.
 */
package galsatia.pgs.com.galsatia.features.flights.services

import android.content.Context
import androidx.work.WorkerParameters
import galsatia.pgs.com.galsatia.model.assets.Asset

class DownloadFlightMapsWorker(appContext: Context, workerParams: WorkerParameters) :
    BaseAssetsDownloadWorker(appContext, workerParams) {
    override fun getAssets(): List<Asset> {
        return db.assetDao.getByItineraryAndType(longItineraryId, "FLIGHT_MAP").orEmpty()
    }
}
