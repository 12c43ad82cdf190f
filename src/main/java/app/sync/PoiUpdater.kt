/*
 * Synchronises the points of interest stored for an itinerary with a list received from the
 * server, along with each POI's downloadable asset row. updatePois reads the itinerary's stored
 * POIs and deletes those absent from the incoming list: asset first, then the itinerary link, then
 * the POI if no link is left. applyPoiChanges then creates missing POIs or updates matching ones,
 * with matching done by PointOfInterests equality through contains and indexOf. updatePoi and
 * computeAssetStatus decide whether the asset row changes and its local file is dropped, and flags
 * collected over the pass reset map-asset progress or restart offline maps once. syncPois only
 * inserts, and observePois reloads linked POIs on subscription.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import android.text.TextUtils
import app.itinerary.ItineraryTaskManager
import app.itinerary3.ThreadLogger
import app.services.ServiceLauncher
import app.storage.deleteFileIfExists
import app.storage.extractFileName
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PoiItinerary
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.rx.observables.AssetUpdateStatus
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * None of the Rx chains here choose a scheduler, so every DAO call runs on the subscribing thread,
 * except the stored-list read in updatePois, which runs on the calling thread.
 */
@Singleton
class PoiUpdater @Inject constructor(
    @JvmField val serviceStarter: ServiceLauncher,
    @JvmField val downloadTaskManager: ItineraryTaskManager,
    @JvmField val db: AppDatabase
) {
    fun updatePois(
        itinerary: Itinerary,
        jsonPoiList: List<PointOfInterests>
    ): Observable<List<PointOfInterests>> {

        // Throws NullPointerException when the itinerary has no id, before any stream is built.
        val itineraryId = itinerary.id!!

        // Read eagerly at call time, while deletions and updates run only once the returned
        // Observable is subscribed; this same snapshot later goes to applyPoiChanges, where POIs
        // deleted here remain but cannot match any incoming POI.
        val dbPoiList = getPoisForItinerary(itineraryId)

        ThreadLogger.logForClass(PoiUpdater::class.java, "Updating poi")
        // The filter keeps stored POIs missing from the incoming list and deletes each as it
        // passes; toList waits for all deletions before the diff step starts.
        return Observable.fromIterable(dbPoiList)
            .filter { isNewPoi(jsonPoiList, it) }
            .doOnNext { deletePoi(this, itinerary, it) }
            .toList()
            .flatMap { diffPois(jsonPoiList, dbPoiList, this, itinerary, it) }.toObservable()
    }

    /**
     * Emits the incoming list once and, on success, creates or updates each of its POIs against
     * the stored snapshot; the value passed downstream is the incoming list itself.
     */
    private fun diffPois(jsonPoiList: List<PointOfInterests>, dbPoiList: List<PointOfInterests>, poiUpdater: PoiUpdater, itinerary: Itinerary, list: MutableList<PointOfInterests>) =
        Observable
            .fromIterable(jsonPoiList)
            .toList()
            .doOnSuccess { applyPoiChanges(dbPoiList, poiUpdater, itinerary, it) }

    /**
     * Case-sensitive extension check: "guide.pdf" gives POI_DOCS, "photo.jpg" or "GUIDE.PDF" gives
     * POI_IMAGE, and null or empty input is returned unchanged.
     */
    fun assetTypeFor(fileName: String?): String? {
        if (!fileName.isNullOrEmpty()) {
            return if (fileName.endsWith(".pdf")) {
                "POI_DOCS"
            } else {
                "POI_IMAGE"
            }
        }
        return fileName
    }

    fun getPoisForItinerary(itineraryId: Long): List<PointOfInterests> =
        db.poiItineraryDao.findByItineraryId(itineraryId).map { it.poi }

    fun createPois(itinerary: Itinerary, jsonPoiList: List<PointOfInterests>) = syncPois(itinerary, jsonPoiList)

    fun syncPois(
        itinerary: Itinerary,
        jsonPoiList: List<PointOfInterests>
    ): Observable<List<PointOfInterests>> {

        // Each POI goes through createPoi in order; an exception there ends the stream with
        // onError and later POIs are not processed. The emitted list is the input list.
        return Observable.fromIterable(jsonPoiList)
            .doOnNext(syncPoi(this, itinerary))
            .toList()
            .toObservable()
    }

    fun observePois(itineraryId: Long): Single<List<PointOfInterests>> {
        // refreshPois returns a function, so the query runs at each subscription, not now, and
        // refresh reloads every POI's fields from the database.
        return Single.fromCallable(refreshPois(this, itineraryId))
    }

    /**
     * If a POI with this id is already stored, the stored row is linked as is and the incoming
     * values are not written; otherwise the POI is saved, given an asset row when it has a URL,
     * and saved again.
     */
    fun createPoi(itinerary: Itinerary, poi: PointOfInterests) {

        val poiItinerary = PoiItinerary()
        poiItinerary.itinerary = itinerary

        if (db.pointOfInterestsDao.idExists(poi.id)) {
            poiItinerary.poi = db.pointOfInterestsDao.queryForId(poi.id)
        } else {
            poiItinerary.poi = poi
            db.pointOfInterestsDao.createOrUpdate(poi)
            val url = poi.url
            if (!TextUtils.isEmpty(url)) {
                val newAsset = Asset()
                newAsset.url = url
                newAsset.poi = poi
                val fileName = extractFileName(url)
                // Without a file name the asset type cannot be chosen; the POI row is already
                // written when this throws, but the itinerary link below is not created.
                if (fileName == null) {
                    LogUtils.logThrowable(Exception("no filename and cant detect type"))
                    throw IllegalStateException("no filename and cant detect type")
                }
                newAsset.fileName = fileName
                newAsset.assetType = assetTypeFor(fileName)
                db.assetDao.createOrUpdate(newAsset)
                LogUtils.logInfo(PoiUpdater::class.java, "create $newAsset")
            } else {
                LogUtils.logInfo(PoiUpdater::class.java, "creating POI without asset")
            }
            db.pointOfInterestsDao.update(poi)
        }
        // Created in both branches, so a POI shared by several itineraries gets one link row per
        // itinerary.
        db.poiItineraryDao.create(poiItinerary)
        LogUtils.logInfo(PoiUpdater::class.java, "create $poi")

    }

    fun unlinkPoi(poiId:Int, itineraryId: Long) {
        // Evaluated before the link is deleted, so it describes the state that still includes this
        // link; the POI row is removed only when it was true.
        val lastReference = db.poiItineraryDao.isLastReference(poiId)
        val qb = db.poiItineraryDao.deleteBuilder()
        // Deletes only the link between this itinerary and this POI; links from other itineraries
        // stay.
        qb.where().eq("itinerary_id", itineraryId).and().eq("poi_id", poiId)
        qb.delete()
        if (lastReference) {
            db.pointOfInterestsDao.deleteById(poiId)
        }
    }


    companion object {
        private fun refreshPois(
            poiUpdater: PoiUpdater,
            itineraryId: Long
        ) = {
            val pois = poiUpdater.db.poiItineraryDao.findByItineraryId(itineraryId).map { it.poi }

            pois.forEach {
                poiUpdater.db.pointOfInterestsDao.refresh(it)
            }

            pois
        }

        /**
         * Returned as a function so it can serve directly as the doOnNext consumer in syncPois.
         */
        private fun syncPoi(
            poiUpdater: PoiUpdater,
            itinerary: Itinerary
        ) = { poi: PointOfInterests ->
            poiUpdater.createPoi(itinerary, poi)
        }

        /**
         * True when the stored POI is not in the incoming list, which makes updatePois delete it;
         * comparison uses PointOfInterests equals.
         */
        private fun isNewPoi(
            jsonPoiList: List<PointOfInterests>,
            poi: PointOfInterests
        ) = !jsonPoiList.contains(poi)

        private fun deletePoi(
            poiUpdater: PoiUpdater,
            itinerary: Itinerary,
            itinerariesPoi: PointOfInterests
        ) {

            val dao = poiUpdater.db.assetDao
            // Looked up by POI id and refreshed so deleteAsset works on the stored values.
            val asset = dao.getByPoiId(itinerariesPoi.id.toInt())
            if (asset != null) {
                dao.refresh(asset)
                deleteAsset(dao, asset)
                LogUtils.logInfo(PoiUpdater::class.java, "deleted $asset")
            }
            // The POI row itself is removed only if no other itinerary still refers to it.
            poiUpdater.unlinkPoi(itinerariesPoi.id.toInt(), itinerary.id)
            LogUtils.logInfo(PoiUpdater::class.java, "deleted $itinerariesPoi")
        }

        /**
         * Iterates on the elements loaded from server an on the ones the user already has for this itinerary
         */
        private fun applyPoiChanges(
            dbPoiList: List<PointOfInterests>,
            poiUpdater: PoiUpdater,
            itinerary: Itinerary,
            jsonPoiList: List<PointOfInterests>
        ) {
            // Flags are ORed over all incoming POIs, so each restart below fires at most once per
            // call. Example: three incoming POIs, one not in the snapshot and two reporting
            // (false, false), leave both flags true.
            var needMapAssetsSync = false
            var needOfflineMapsSync = false
            jsonPoiList.forEach { jsonPoi ->
                val dbPoiIdx = dbPoiList.indexOf(jsonPoi)
                var dbPoi: PointOfInterests? = null

                // A POI absent from the snapshot is created and always sets both flags.
                if (dbPoiIdx == -1) {
                    poiUpdater.createPoi(itinerary, jsonPoi)
                    needMapAssetsSync = true
                    needOfflineMapsSync = true
                } else {
                    dbPoi = dbPoiList[dbPoiIdx]
                    val updateResult = poiUpdater.updatePoi(jsonPoi, dbPoi)
                    needMapAssetsSync = updateResult.first || needMapAssetsSync
                    needOfflineMapsSync = updateResult.second || needOfflineMapsSync
                }
            }
            if (needMapAssetsSync) {
                // Resets the progress recorded under the "mapAssets" key for this itinerary.
                poiUpdater.downloadTaskManager.reportProgressReset(
                    itinerary.id,
                    "mapAssets"
                )
                LogUtils.logInfo(PoiUpdater::class.java, "Changes in assets, restarting map assets download.")
            }
            if (needOfflineMapsSync) {
                poiUpdater.serviceStarter.resumeOrStartOfflineMaps(itinerary.id)
                LogUtils.logInfo(PoiUpdater::class.java, "Changes in coordinates, restarting offline maps download.")
            }
        }
    }

    /**
     * Returns whether the map assets and the offline maps need to be downloaded again
     */
    fun updatePoi(poiJson: PointOfInterests, currentPoi: PointOfInterests): Pair<Boolean, Boolean> {
        // The first flag asks for map assets to be fetched again, derived from the asset status;
        // the second asks for offline maps, derived from a coordinate comparison.
        var shouldRestartMapAssetss = false
        var shouldRestartOfflineMaps = false

        var newAsset = false
        var assetInDb = db.assetDao.getByPoiId(currentPoi.id.toInt())
        var status: AssetUpdateStatus? = AssetUpdateStatus.NO_CHANGES
        // Three cases: a stored asset is refreshed and classified; no stored asset and no incoming
        // URL keeps NO_CHANGES; no stored asset but an incoming URL builds an unsaved Asset for
        // the current POI and marks it new.
        if (assetInDb != null) {
            db.assetDao.refresh(assetInDb)
            status = computeAssetStatus(assetInDb, poiJson, currentPoi)
        } else {
            if(poiJson.url.isNullOrEmpty()) {
                //perfect, has no new asset
            } else {
                assetInDb = Asset()
                assetInDb.poi = currentPoi
                newAsset = true
                LogUtils.logWarning(PoiUpdater::class.java, "POI had no asset but it should have")
            }
        }

        when {
            assetInDb == null -> {
            }
            // Copies the incoming URL and, only when it is non-empty, the derived file name and
            // type, so with an empty URL the old name and type stay; createOrUpdate also persists
            // a localPath that computeAssetStatus cleared.
            status == AssetUpdateStatus.UPDATE_MODEL
                    || status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
                    || newAsset -> {
                val url = poiJson.url
                assetInDb.url = url
                if (!url.isNullOrEmpty()) {
                    val fileName = extractFileName(url)
                    assetInDb.fileName = fileName
                    assetInDb.assetType = assetTypeFor(fileName)
                }
                db.assetDao.createOrUpdate(assetInDb)
                LogUtils.logInfo(PoiUpdater::class.java, "Update $assetInDb")

            }
        }

        // Any latitude or longitude change restarts offline maps, independently of the asset
        // outcome.
        if (currentPoi.latitude != poiJson.latitude || currentPoi.longitude != poiJson.longitude) {
            shouldRestartOfflineMaps = true
        }
        if ((status == AssetUpdateStatus.UPDATE_ASSETS_FILES || status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES || newAsset)) {
            shouldRestartMapAssetss = true
        }

        // The incoming object, not currentPoi, is written, so its fields replace the stored ones;
        // the log line appears only when isSameAs reports a difference.
        db.pointOfInterestsDao.update(poiJson)
        if (!poiJson.isSameAs(currentPoi)) {
            LogUtils.logInfo(PoiUpdater::class.java, "Updated POI: $currentPoi")
        }
        return Pair(shouldRestartMapAssetss, shouldRestartOfflineMaps)
    }

    /**
     * No local file plus an incoming URL gives UPDATE_MODEL_AND_ASSETS_FILES; a local file with
     * both thumbnail URLs set and different is deleted and gives the same; a local file with no
     * incoming URL is deleted and gives UPDATE_MODEL; everything else, including a changed URL
     * with an unchanged thumbnail, gives NO_CHANGES.
     */
    fun computeAssetStatus(currentAsset: Asset, newPoi: PointOfInterests, dbPoi: PointOfInterests): AssetUpdateStatus {
        val assetLocalPath = currentAsset.localPath

        if (currentAsset.localPath.isNullOrEmpty()) {
            // if  there is an asset but has no file
            if (!newPoi.url.isNullOrEmpty()) {
                return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
            }
        } else {
            val newThumbnailUrl = newPoi.thumbnailUrl
            val oldThumbnailUrl = dbPoi.thumbnailUrl
            if (!newThumbnailUrl.isNullOrEmpty() &&
                !oldThumbnailUrl.isNullOrEmpty() &&
                newThumbnailUrl != oldThumbnailUrl) {

                //has the file and the thumbnail changed, so it has to be downloaded again
                assetLocalPath?.let {
                    deleteFileIfExists(it)
                    LogUtils.logInfo(PoiUpdater::class.java, "Cleaned file: $assetLocalPath")
                    // Cleared only on the object; updatePoi saves it because both statuses
                    // returned after a deletion take its update branch.
                    currentAsset.localPath = null
                }
                return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
            }
            //asset exists but no longer should have one
            if (newPoi.url.isNullOrEmpty() && !assetLocalPath.isNullOrEmpty()) {
                assetLocalPath?.let {
                    deleteFileIfExists(it)
                    LogUtils.logInfo(PoiUpdater::class.java, "Cleaned file: $assetLocalPath")
                    currentAsset.localPath = null
                }
                return AssetUpdateStatus.UPDATE_MODEL
            }

        }
        return AssetUpdateStatus.NO_CHANGES
    }
}
