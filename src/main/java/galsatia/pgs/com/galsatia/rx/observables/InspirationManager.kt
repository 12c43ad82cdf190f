/*
 * Keeps locally stored inspirations, with their overlay rows, overlay images and image assets, in
 * step with server responses, and removes them on request. Reads go through the inspiration DAO
 * and are wrapped in RxJava sources. loadInspiration either serves the stored copy or calls
 * refreshInspiration, which fetches the itinerary from the API and passes it to syncInspiration.
 * syncInspiration either builds a new record tree through createInspiration or diffs the stored
 * rows and images against the response, then deletes, updates and creates records to match.
 * Removal runs through removeInspiration, and removeInspirationByRef also asks the server to drop
 * the entry's token after the local data is gone.
 */
package galsatia.pgs.com.galsatia.rx.observables

import javax.inject.Inject
import javax.inject.Singleton

import android.content.Context
import android.text.TextUtils

import app.itinerary.ItineraryTaskManager
import app.itinerary3.InspirationUtils
import app.itinerary3.ThreadLogger
import app.storage.MapFilePaths
import app.storage.deleteFileIfExists
import app.storage.extractFileName

import java.sql.SQLException
import java.util.Collections
import java.util.Date

import okhttp3.ResponseBody

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource

import app.resource.Resource as RxOptional

import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

import app.itinerary4.LookupResult

@Singleton
class InspirationManager @Inject constructor(
        val applicationContext: Context,
        val api: GalsatiaApiRequest,
        val db: AppDatabase,
        val galsatiaDatabase: GalsatiaDatabase,
        val internalFileUtils: MapFilePaths,
        downloadTaskManager: ItineraryTaskManager
) {
    /**
     * Orders images by ascending id. updateInspirationRows sorts only the new images with it
     * before an order-sensitive comparison, so stored images match only if they are in the same id
     * order.
     */
    private val imageComparator = Comparator<OverlayImageDb> { db, db1 -> compareImageDbs(db, db1) }

    companion object {

        /**
         * Log tag shared by every log call in this class; it evaluates to the simple class name.
         */
        val TAG = InspirationManager::class.java.simpleName

        private fun compareImageDbs(db: OverlayImageDb, db1: OverlayImageDb): Int {
            return db.id.compareTo(db1.id)
        }
    }

    /**
     * The query runs on subscribe, on the subscribing thread. A hit emits InspirationResult with
     * false, and a miss emits NotFound carrying the id as text, so the callable never returns
     * null.
     */
    fun getInspirationById(id: Long): Observable<LookupResult> {
        return Observable.fromCallable {
            db.inspirationDao.queryForId(id)?.let { inspiration ->
                LookupResult.InspirationResult(inspiration, false)
            } ?: LookupResult.NotFound(id.toString())
        }
    }

    /**
     * Same lookup as getInspirationById, but keyed by reference code. An SQLException is logged
     * and delivered through onError instead of escaping.
     */
    fun getInspirationByRef(refNumber: String): Single<LookupResult> {
        return Single.create { subscriber ->
            try {
                db.inspirationDao.findByReferenceCode(refNumber)?.let { inspiration ->
                    subscriber.onSuccess(LookupResult.InspirationResult(inspiration, false))
                } ?: run {
                    subscriber.onSuccess((LookupResult.NotFound(refNumber)))
                }
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                subscriber.onError(e)
            }
        }
    }

    /**
     * Linear scan that matches by id only and returns the first match. Returns null for an empty
     * list or when no row matches.
     */
    fun findMatchingRow(row: OverlayRow, list: List<OverlayRow>): OverlayRow? {
        for (candidate in list) {
            if (row.id == candidate.id) {
                return candidate
            }
        }
        return null
    }


    /**
     * The fetched itinerary is synced inside flatMap, so the database work runs on whatever thread
     * the API source emits on.
     */
    fun refreshInspiration(refNumber: String): Observable<RxOptional<Inspiration>> {
        LogUtils.logInfoTag(TAG, "Refreshing inspiration with refNumber: $refNumber")
        ThreadLogger.log(TAG, "refreshInspiration on main thread!")

        // A non-successful response or an empty body becomes a GalsatiaApiException carrying the
        // HTTP message and code.
        return api.getItinerary(refNumber).flatMap { itineraryJson ->
            if (itineraryJson.isSuccessful && itineraryJson.body() != null) {
                // The itinerary is built from the body only so that syncInspiration can match and
                // link against it.
                val itinerary = Itinerary(itineraryJson.body()!!)
                // A body without an inspiration response throws here, and the stream errors.
                // Because syncInspiration returns an empty optional when nothing changed,
                // subscribers get an empty value even when a stored copy exists.
                Single.just(syncInspiration(itinerary, itineraryJson.body()!!.inspirationResponse!!)).toObservable()
            } else {
                // Throwing inside flatMap turns into an onError carrying the HTTP message and
                // code.
                throw GalsatiaApiException(itineraryJson.message(), itineraryJson.code())
            }
        }
    }


    fun loadInspiration(refNumber: String, sequentialLoad: Boolean): Observable<RxOptional<Inspiration>> {
        // The lookup runs immediately on the calling thread, not when the result is subscribed to.
        val dbInspiration = db.inspirationDao.findByReferenceCode(refNumber)

        val refreshObservable = dbInspiration?.let { inspiration ->
            // refresh threshold: one day in milliseconds
            if (InspirationUtils.shouldRefresh(inspiration, sequentialLoad, 86400000, System.currentTimeMillis())) {
                // Example: the threshold is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
                // InspirationUtils.shouldRefresh decides whether the stored copy is stale enough
                // to refetch.
                refreshInspiration(refNumber)
            } else {
                Observable.just(RxOptional(inspiration))
            }
        }

        // When nothing is stored under this reference code, no network call is made and an empty
        // optional is emitted.
        return refreshObservable ?: Observable.just(RxOptional(null))
    }

    @Throws(SQLException::class)
    fun removeInspiration(inspiration: Inspiration, userSource: Boolean): Boolean {
        // A user-initiated removal always drops the reference history entry, even when the
        // inspiration itself must be kept.
        if (userSource) {
            db.referenceHistoryDao.deleteReferenceCode(inspiration.referenceCode)
        }

        // On success this deletes the record tree and assets, marks activity notifications read,
        // and deletes the tile directory, in that order. An SQLException partway through skips the
        // later steps but is only logged, so the method still returns true.
        if (inspiration.canBeRemoved()) {
            LogUtils.logInfoTag(TAG, "Inspiration " + inspiration.referenceCode + " can be removed.")
            try {
                deleteInspirationData(inspiration)
                galsatiaDatabase.activityDao.markAllNotificationsRead(inspiration.id.toLong())
                internalFileUtils.deleteTileDirectory(inspiration.id.toLong())
            } catch (e: SQLException) {
                LogUtils.logWarningGeneral("Couldn't remove inspiration data.")
            }

            LogUtils.logInfoTag(TAG, "Inspiration removed!")
            return true
        } else {
            LogUtils.logInfoTag(TAG, "Inspiration " + inspiration.referenceCode + " can not be removed!")
            // The inspiration stays. A user removal clears its separate flag, and the record is
            // saved in either case.
            if (userSource) {
                inspiration.setSeparate(false)
            }
            db.inspirationDao.createOrUpdate(inspiration)
            LogUtils.logInfoTag(TAG, "Inspiration marked as separate: " + inspiration.isSeparate)
            return false
        }
    }

    /**
     * Copies only position and title onto the stored row. Images are reconciled by the caller.
     */
    fun updateRow(row: OverlayRow, updatedRow: OverlayRow): OverlayRow {
        LogUtils.logInfoTag(TAG, "updating existing row")
        row.setPosition(updatedRow.position)
        row.setTitle(updatedRow.title)
        return row
    }

    fun syncInspiration(itinerary: Itinerary?, inspirationResponse: InspirationResponse): RxOptional<Inspiration> {
        try {
            var dbInspiration: Inspiration? = null

            // Finds the stored counterpart. Only an itinerary with a non-empty refNumber is
            // matched through itineraryDao by itinerary id and response id. When that fails, the
            // fallback lookup by reference code flags the record as separate only if it has no
            // itinerary. Every other case matches by reference code alone and flags any hit as
            // separate.
            if (itinerary != null) {
                // An itinerary with a null or empty refNumber is matched by reference code alone,
                // and any stored match is treated as separate.
                if (itinerary.refNumber != null && itinerary.refNumber.isNotEmpty()) {
                    dbInspiration = db.itineraryDao.findInspiration(itinerary.id!!, inspirationResponse.id!!)
                    if (dbInspiration != null) {
                        itinerary.setInspiration(dbInspiration)
                        // A match is linked to the itinerary and saved right away, before any
                        // diffing.
                        db.inspirationDao.createOrUpdate(dbInspiration!!)
                    } else {
                        dbInspiration = db.inspirationDao.findByReferenceCode(inspirationResponse.fullReferenceCode)
                        if (dbInspiration != null && dbInspiration.itinerary == null) {
                            dbInspiration.setSeparate(true)
                        }
                    }
                } else {
                    dbInspiration = db.inspirationDao.findByReferenceCode(inspirationResponse.fullReferenceCode)
                    if (dbInspiration != null) {
                        dbInspiration.setSeparate(true)
                    }
                }
            } else {
                dbInspiration = db.inspirationDao.findByReferenceCode(inspirationResponse.fullReferenceCode)
                if (dbInspiration != null) {
                    dbInspiration.setSeparate(true)
                }
            }

            // A fresh model built from the response, used only to compare against the stored copy
            // and to check its id.
            var inspiration = Inspiration().fromResponse(inspirationResponse)
            if (itinerary != null) {
                inspiration = inspiration.withOperatorId(itinerary.operatorId).withUserId(itinerary.userId)
            }

            if (dbInspiration == null) {
                return RxOptional(createInspiration(itinerary, inspirationResponse))
            } else {
                // A different id means the response describes a different record. The whole stored
                // tree is deleted and rebuilt from the response.
                if (dbInspiration.id != inspiration.id) {
                    LogUtils.logInfoTag(TAG, "New itinerary Id! Creating as new and removing old one")
                    deleteInspiration(dbInspiration)
                    return RxOptional(createInspiration(itinerary, inspirationResponse))
                } else {

                    // Relies on Inspiration.equals to decide whether any update is needed.
                    var inspirationResponseEquals = dbInspiration == inspiration

                    // Images whose asset has a URL but no local file are rebuilt, even when
                    // nothing else changed.
                    redownloadMissingImages(dbInspiration)

                    if (!inspirationResponseEquals) {
                        LogUtils.logInfoTag(TAG, "Inspiration model not equal")

                        if (itinerary != null) {
                            dbInspiration = dbInspiration.withOperatorId(itinerary.operatorId).withUserId(itinerary.userId)
                        }

                        // Writes the response fields into the stored record. The rows are
                        // reconciled below.
                        db.inspirationDao.updateFromResponse(dbInspiration!!, inspirationResponse)

                        val oldRowList = ArrayList(dbInspiration.overlayRows)
                        val newRowList = ArrayList(inspiration.overlayRows)

                        LogUtils.logInfoTag(TAG, "comparing overlayRows")
                        val approvedRows = ArrayList(newRowList)

                        // Candidates for deletion are old rows that have no equal among the new
                        // rows. A row whose content changed but whose id stayed the same lands
                        // here too, so excludeChangedRows decides which candidates are actually
                        // deleted.
                        val toBeRemovedRows = ArrayList(oldRowList)
                        toBeRemovedRows.removeAll(newRowList)

                        val rowsToRemove = InspirationUtils.excludeChangedRows(toBeRemovedRows, approvedRows).toList()

                        if (!rowsToRemove.isEmpty()) {
                            LogUtils.logInfoTag(TAG, "Inspiration rows to remove: " + rowsToRemove.size)
                        }
                        removeRows(rowsToRemove)

                        // Example: old rows {id1, id2}, new rows {id1 with a new title, id3}. Row
                        // id1 is updated in place, row id3 is created, and row id2 is deleted only
                        // if excludeChangedRows kept it.
                        dbInspiration = updateInspirationRows(oldRowList, approvedRows, dbInspiration)
                        db.inspirationDao.createOrUpdate(dbInspiration)

                        return RxOptional(dbInspiration)
                    } else {
                        LogUtils.logInfoTag(TAG, "no changes in inspiration")
                        // Nothing changed, so callers receive an empty optional rather than the
                        // stored inspiration.
                        return RxOptional(null)
                    }
                }
            }
        } catch (e: SQLException) {
            // Writes made before the failure stay in place. The caller only sees an empty
            // optional.
            LogUtils.logWarningGeneral(e.message)
            return RxOptional(null)
        }
    }

    /**
     * Alias that forwards to syncInspiration unchanged.
     */
    fun updateInspiration(itinerary: Itinerary?, inspirationResponse: InspirationResponse) = syncInspiration(itinerary, inspirationResponse)

    /**
     * Reloads each image by id and copies only its url. The stored asset is left untouched.
     */
    fun updateImages(list: List<OverlayImageDb>) {
        for (imageDb in list) {
            val dbImage = db.overlayImageDao.queryForId(imageDb.id)
            dbImage.setUrl(imageDb.url)
            db.overlayImageDao.update(dbImage)
        }
    }

    /**
     * Locks on this manager instance, so two row updates cannot interleave. No other method here
     * takes that lock.
     */
    @Synchronized
    fun updateInspirationRows(oldRowList: List<OverlayRow>, newRowList: MutableList<OverlayRow>, dbInspiration: Inspiration): Inspiration {
        LogUtils.logInfoTag(TAG, "updating inspiration rows")

         // Iterates over a copy because newRowList, the caller's list, is modified inside the
         // loop.
         for (row in ArrayList(newRowList)) {
            findMatchingRow(row, oldRowList)?.let { dbRow ->
                val updatedRow = updateRow(dbRow, row)

                // image part
                val oldImages = updatedRow.overlayImageDbs
                val newImages = row.overlayImageDbs
                Collections.sort(newImages, imageComparator)

                // Element-wise equals in list order, which is why the new images were sorted by id
                // first.
                val listsEquals = oldImages.toTypedArray().contentEquals(newImages.toTypedArray())


                if (!listsEquals) {

                    LogUtils.logInfoTag(TAG, "image list not equal")

                    val toBeAddedImages = ArrayList(newImages)
                    val toBeRemovedImages = ArrayList(oldImages)

                    // Removes from the caller's list every new row that equals an old row. The
                    // loop itself is unaffected because it walks the copy.
                    newRowList.removeAll(oldRowList)
                    // Example: old images [i1, i2] and new images [i1, i3] give removals [i2] and
                    // additions [i3]. Image i1 then falls to updateImages below.
                    toBeRemovedImages.removeAll(toBeAddedImages)
                    toBeAddedImages.removeAll(oldImages)

                    LogUtils.logInfoTag(TAG, "Found " + toBeAddedImages.size + " images to change and " + toBeRemovedImages.size + " to remove")
                    removeImages(toBeRemovedImages)

                    // create and download images
                    createImages(toBeAddedImages, updatedRow, dbInspiration)
                    // New images that were not added already exist, so they only get their url
                    // refreshed.
                    val imagesToUpdate = ArrayList(row.overlayImageDbs)
                    imagesToUpdate.removeAll(toBeAddedImages)
                    updateImages(imagesToUpdate)
                } else {
                    // Even when the lists are equal, the urls are written back from the response.
                    updateImages(row.overlayImageDbs)
                }

                db.overlayRowDao.createOrUpdate(updatedRow)

            } ?: run {
                // No stored row shares this id, so the row and all its images are created.
                LogUtils.logInfoTag(TAG, "Row not found. Adding as new one")
                createRow(dbInspiration, row)
                for (imageDb in row.overlayImageDbs) {
                    createOverlayImage(dbInspiration, row, imageDb)
                }
            }
        }
        return dbInspiration
    }

    /**
     * Deletes rows, images, their assets and the inspiration record first. The sweep by
     * inspiration_id then removes any asset still pointing at this inspiration.
     */
    @Throws(SQLException::class)
    fun deleteInspirationData(inspiration: Inspiration) {
        deleteInspiration(inspiration)

        // delete all assets
        db.deleteByLongColumn(inspiration.id.toLong(), "inspiration_id", db.assetDao)
    }

    fun redownloadMissingImages(inspiration: Inspiration) {
        for (row in inspiration.overlayRows) {
            for (image in row.overlayImageDbs) {
                // A URL with no local path means the file was never stored. Rebuilding the asset
                // lets it be fetched again.
                if (image.asset.url != null && image.asset.localPath == null) {
                    createOverlayImage(inspiration, row, image)
                }
            }
        }
    }

    fun createInspiration(itinerary: Itinerary?, inspirationResponse: InspirationResponse): Inspiration {
        ThreadLogger.log(TAG, "Creating inspiration with refNumber: " + itinerary?.refNumber)

        // If the reference code is already stored, this syncs instead. It returns the object
        // loaded before the sync, not the sync's result.
        val dbInspiration = db.inspirationDao.findByReferenceCode(inspirationResponse.fullReferenceCode)
        if (dbInspiration != null) {
            syncInspiration(itinerary, inspirationResponse)
            return dbInspiration
        } else {
            var inspiration = Inspiration().fromResponse(inspirationResponse)

            if (itinerary != null) {
                inspiration = inspiration.withOperatorId(itinerary.operatorId).withUserId(itinerary.userId)
            }

            // The record is separate when there is no itinerary, the itinerary's refNumber is
            // empty, or its type is "inspiration". Its label then comes from the itinerary, or
            // from the response when there is no itinerary. Otherwise the record is attached to
            // the itinerary.
            if (itinerary == null || itinerary.refNumber.isNullOrEmpty() || itinerary.type == "inspiration") {
                inspiration.setSeparate(true)
                inspiration.setLabel(itinerary?.label ?: inspirationResponse.label)
            } else {
                itinerary.setInspiration(inspiration)
            }

            inspiration.setCreatedAt(Date())
            db.inspirationDao.createOrUpdate(inspiration)

            LogUtils.logInfo(InspirationManager::class.java, "Created inspiration: $inspiration")

            // Rows and images come from the raw response, each linked to the inspiration that was
            // just saved.
            for (row in inspirationResponse.overlayRows) {
                createRow(inspiration, row)
                for (imageDb in row.overlayImageDbs) {
                    createOverlayImage(inspiration, row, imageDb)
                }
            }

            // Only separate inspirations are queued for InspirationWorker, by id, after they are
            // saved.
            if (inspiration.isSeparate) {
                InspirationWorker.enqueueInspiration(applicationContext, inspiration.id.toLong())
            }

            return inspiration
        }
    }

    /**
     * Reuses the image's existing asset, deleting its old local file, or makes a new one. The
     * asset is saved before the image so the image can reference it.
     */
    fun createOverlayImage(inspiration: Inspiration, row: OverlayRow, image: OverlayImageDb) {
        var asset = image.asset
        if (asset == null) {
            asset = Asset()
        } else {
            if (!TextUtils.isEmpty(asset.localPath)) {
                deleteFileIfExists(asset.localPath)
            }
        }

        asset.setType("OVERLAY_IMG")
        asset.setUrl(image.url)
        // The stored file name is taken from the image URL.
        asset.setFileName(image.url.extractFileName())
        asset.setInspiration(inspiration)
        asset.setOverlayImageDb(image)

        db.assetDao.createOrUpdate(asset)
        LogUtils.logInfoTag(TAG, "Created overlay image asset: $asset")

        image.setAsset(asset)
        image.setOverlayRow(row)

        db.overlayImageDao.createOrUpdate(image)
        LogUtils.logInfoTag(TAG, "Created inspiration row image: $image")
    }

    fun createImages(images: List<OverlayImageDb>, row: OverlayRow, inspiration: Inspiration) {
        LogUtils.logInfoTag(TAG, "create and download new images")

        for (image in images) {
            createOverlayImage(inspiration, row, image)
        }
    }

    /**
     * Links the row to the inspiration before saving, so the saved row refers to it.
     */
    fun createRow(inspiration: Inspiration, row: OverlayRow) {
        row.setInspiration(inspiration)
        db.overlayRowDao.createOrUpdate(row)
        LogUtils.logInfoTag(TAG, "Created inspiration row: " + row)
    }

    /**
     * For each image, deletes the local file if there is a path, then the asset record, then the
     * image record.
     */
    fun removeImages(images: List<OverlayImageDb>) {
        if (images.isNotEmpty()) {
            LogUtils.logInfoTag(TAG, "Removing images")
            for (image in images) {
                if (!TextUtils.isEmpty(image.asset.localPath)) {
                    deleteFileIfExists(image.asset.localPath)
                }
                db.assetDao.delete(image.asset)
                db.overlayImageDao.delete(image)
            }
        }
    }

    /**
     * Deletes every row with its images and assets, then the inspiration record, and returns the
     * DAO's delete count. Assets not tied to an image remain; deleteInspirationData sweeps those.
     */
    fun deleteInspiration(inspiration: Inspiration): Int {
        for (row in inspiration.overlayRows) {
            deleteRow(row)
        }
        return db.inspirationDao.delete(inspiration)
    }

    /**
     * Forwards the id unchanged to removeInspirationById.
     */
    fun removeInspiration(itineraryId: Long) = removeInspirationById(itineraryId)

    fun removeInspirationById(id: Long) {
        try {
            // The lookup goes through itineraryDao. Removal passes false, so the reference history
            // is kept and the separate flag is not cleared.
            db.itineraryDao.findInspirationById(id)?.let { inspiration ->
                LogUtils.logInfoTag(TAG, "Removing inspiration.")
                removeInspiration(inspiration, false)
            } ?: run {
                LogUtils.logWarningGeneral("Not removing inspiration. Inspiration not found.")
            }
        } catch (e: SQLException) {
            // Lookup and removal SQLExceptions are logged and swallowed, so callers cannot tell
            // whether anything was removed.
            LogUtils.logThrowable(e)
        }
    }

    fun removeInspirationByRef(refCode: String): Single<Unit> {
        // Local removal runs on subscribe. The server step runs only after it completes, and a
        // missing reference code errors the Single.
        return Single.fromCallable {
            prepareRemoval(this, refCode)
        }.flatMap { pair ->
            removeFromServer(this, pair)
        }
    }


    /**
     * Same per-image cleanup as removeImages, then deletes the row and returns the DAO's delete
     * count.
     */
    fun deleteRow(row: OverlayRow): Int {
        for (image in row.overlayImageDbs) {
            if (!TextUtils.isEmpty(image.asset.localPath)) {
                deleteFileIfExists(image.asset.localPath)
            }
            db.assetDao.delete(image.asset)
            db.overlayImageDao.delete(image)
        }
        return db.overlayRowDao.delete(row)
    }

    fun removeRows(rows: List<OverlayRow>) {
        if (rows.isNotEmpty()) {
            LogUtils.logInfoTag(TAG, "removing rows")
            for (row in rows) {
                deleteRow(row)
            }
        }
    }

    /**
     * Direct primary-key lookup with no wrapping or error handling.
     */
    fun queryInspirationById(id: Long): Inspiration = db.inspirationDao.queryForId(id)

    /**
     * Assets linked to the inspiration with this id, as returned by the asset DAO.
     */
    @Throws(SQLException::class)
    fun getInspirationAssets(id: Long): List<Asset> = db.assetDao.getInspirationAssets(id)

}


/**
 * Pairs "removed completely" with the inspiration. A reference code with no stored inspiration
 * throws a plain Exception, which becomes the Single's error.
 */
private fun prepareRemoval(manager: InspirationManager, refCode: String): Pair<Boolean, Inspiration> {
    val inspiration = manager.db.inspirationDao.findByReferenceCode(refCode)
    val pair = inspiration?.let {
        manager.removeInspiration(it, true) to it
    }
    if (pair == null) {
        throw Exception()
    }
    return pair
}

private fun removeFromServer(manager: InspirationManager, pair: Pair<Boolean, Inspiration>): SingleSource<Unit> {
    val (removeCompletely, inspiration) = pair
    // The server is contacted only when local data was fully removed and a token exists. Otherwise
    // the result completes immediately.
    return if (removeCompletely && inspiration.firebaseToken != null) {
        manager.api.removeTokenForEntry(inspiration.firebaseToken!!, inspiration.referenceCode)
                .map(::onRemoveSuccess)
                .onErrorReturn(::onRemoveError)
    } else {
        Single.just(Unit)
    }
}

/**
 * Discards the response body, so success yields Unit.
 */
private fun onRemoveSuccess(@Suppress("UNUSED_PARAMETER") unused: ResponseBody) = Unit

/**
 * Discards the error, turning a failed server call into Unit.
 */
private fun onRemoveError(@Suppress("UNUSED_PARAMETER") unused: Throwable) = Unit
