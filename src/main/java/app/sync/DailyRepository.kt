/*
 * Keeps the stored dailies of an itinerary in step with server responses, and turns stored dailies
 * into view models. createDailies writes every response as new rows. updateDailies first deletes
 * stored dailies that are missing from the response, then updates or creates the rest. Both paths
 * also write menu buttons, documents and their image or document assets. Both also report to the
 * itinerary task manager under the "brief" key: an empty list counts as an error and a successful
 * write resets progress. The read side observes stored dailies, reloads related rows and builds
 * one DailyViewModel per daily.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import android.text.TextUtils

import com.google.gson.Gson

import app.itinerary.ItineraryTaskManager
import app.itinerary3.ThreadLogger

import io.reactivex.Observable
import io.reactivex.Single

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.DailyResponse
import galsatia.pgs.com.galsatia.components.network.model.DocumentResponse
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.rx.observables.createAsset
import galsatia.pgs.com.galsatia.rx.observables.deleteAsset
import galsatia.pgs.com.galsatia.rx.observables.updateAssetUrl
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * One injected instance. All reads and writes go through the DAOs of db, except the last-photo
 * lookup, which uses galsatiaDatabase.
 */
@Singleton
class DailyRepository @Inject constructor(
    private val db: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val downloadTaskManager: ItineraryTaskManager,
    private val gsonWithNulls: Gson
) {

    /**
     * Stored dailies that are missing from the response are all deleted before any daily is
     * updated, because the map runs only after filterDeletedDailies has collected its list. That
     * list itself is ignored. The itinerary id must be non-null.
     */
    fun updateDailies(itinerary: Itinerary, dailyResponse: List<DailyResponse>): Single<List<Daily>> {
        ThreadLogger.logForClass(DailyRepository::class.java, "updating dailies")

        return db
                .dailyDao
                .observeByItinerary(itinerary.id!!)
                .flatMap { dbDailies ->
                    filterDeletedDailies(dbDailies, dailyResponse)
                            .map {
                                // New or rewritten dailies take their index as position, so the
                                // third response gets position 2. A stored daily whose display
                                // label is unchanged keeps its old position.
                                dailyResponse.mapIndexed { i, response ->
                                    val daily = getOrCreateDaily(i, response, itinerary)
                                    // Menu buttons and documents are synced for every daily, even
                                    // one that getOrCreateDaily returns unchanged.
                                    db.menuButtonDao.updateForDaily(response.menuButtons, daily)
                                    syncDocuments(response.documents, daily)
                                    daily
                                }
                            }
                }
                .doOnSuccess { invalidateBrief(itinerary.id) }
    }

    /**
     * With a photo URL, an existing asset that has an id gets the new URL; otherwise a new
     * DAILY_IMAGE asset is created. Without a URL, any existing photo asset is deleted and the
     * daily is saved with no photo.
     */
    private fun updateDaily(i: Int, daily: Daily, response: DailyResponse, itinerary: Itinerary): Daily {
        val newUrl = response.photoUrl
        val dailyPhotoAsset: Asset? =
                newUrl?.let {
                    daily.dailyPhoto
                            ?.takeIf { it.id != null }
                            ?.let { updateAsset(it.id!!, newUrl) }
                            ?: createAsset(db.assetDao, newUrl, itinerary, "DAILY_IMAGE")
                }
                        ?: daily
                                .dailyPhoto
                                ?.let {
                                    removeAsset(it.id)
                                    null
                                }

        // Replaces the stored row with the same id. The location is not part of this object and is
        // set below only when the response carries a locationId.
        val newDaily = Daily(
                response.id,
                response.name,
                i,
                response.details,
                response.overriddenFields,
                response.displayLabel,
                dailyPhotoAsset,
                itinerary,
                response.menuButtonIds
        )
        db.dailyDao.update(newDaily)
        response.locationId?.let { db.dailyDao.setLocation(newDaily.id, it) }

        LogUtils.logInfo(DailyRepository::class.java, "created $newDaily")
        return newDaily
    }

    /**
     * Handles the attachment asset the way updateDaily handles the photo, but with the DAILY_DOC
     * type. Creating an asset needs the daily's itinerary to be non-null.
     */
    private fun updateDocument(document: DailyDocument, r: DocumentResponse, daily: Daily) {
        val url = r.attachment?.url
        val value =
                url?.let {
                    document.asset
                            ?.let { asset -> updateAsset(asset.id, url) }
                            ?: createAsset(db.assetDao, url, daily.itinerary!!, "DAILY_DOC")
                }
                        ?: document.asset?.let {
                            removeAsset(it.id)
                            null
                        }

        db.dailyDocumentDao.update(
                DailyDocument(
                        r.id,
                        r.name,
                        r.externalUrl,
                        daily,
                        value,
                        r.attachment?.imageUrl
                )
        )

    }

    /**
     * A null list leaves stored documents untouched. Removal runs first, then each response
     * document is either updated or created.
     */
    private fun syncDocuments(docList: List<DocumentResponse>?, daily: Daily) {
        // Remove stored documents of this daily that are no longer in the response
        docList?.let { it.mapNotNull { it.id } }
                ?.let { db.dailyDocumentDao.getByDailyIdNotIn(it, daily.id) }
                ?.forEach { doc ->
                    doc.asset?.let { asset -> removeAsset(asset.id) }
                    db.dailyDocumentDao.delete(doc)
                }

        docList?.forEach { response ->
            if (db.dailyDocumentDao.idExists(response.id)) {
                val dbDailyDocument = db.dailyDocumentDao.queryForId(response.id)

                // A changed name is the only trigger for a full rewrite. When the name is the
                // same, other response fields such as externalUrl are not written.
                if (response.name != dbDailyDocument.name) {
                    updateDocument(dbDailyDocument, response, daily)
                } else {
                    // Reloads the asset row so that its localPath and url are current before they
                    // are checked.
                    db.assetDao.refresh(dbDailyDocument.asset)
                    // A document without an asset is skipped; this return ends only the current
                    // iteration.
                    val savedDocAsset = dbDailyDocument.asset ?: return@forEach
                    // Fills in the URL only for an asset that has a local file but no URL; an
                    // existing URL is never replaced here.
                    if (!savedDocAsset.localPath.isNullOrEmpty() && savedDocAsset.url.isNullOrEmpty()) {
                        savedDocAsset.url = response.attachment?.url
                        db.assetDao.update(savedDocAsset)
                    }
                }
            } else {
                // An asset is created only when the attachment has a URL; otherwise the document
                // is stored without one.
                val value = response
                        .attachment
                        ?.url
                        ?.let { createAsset(db.assetDao, it, daily.itinerary!!, "DAILY_DOC") }

                db.dailyDocumentDao.create(
                        DailyDocument(
                                response.id,
                                response.name,
                                response.externalUrl,
                                daily,
                                value,
                                response.attachment?.imageUrl
                        )
                )
            }
        }
    }

    /**
     * An unknown id is created. A known id is fully rewritten through updateDaily only when its
     * display label changed; otherwise the stored daily is returned, and only a missing photo URL
     * is filled in from the response.
     */
    private fun getOrCreateDaily(i: Int, response: DailyResponse, itinerary: Itinerary): Daily {
        return if(db.dailyDao.idExists(response.id)) {
            val dbDaily = db.dailyDao.queryForId(response.id)

            if(response.displayLabel != dbDaily.displayLabel) {
                updateDaily(i, dbDaily, response, itinerary)
            } else {
                db.assetDao.refresh(dbDaily.dailyPhoto)
                // Example: a stored photo with an empty URL, plus a response that carries a
                // photoUrl, gets that URL. A stored daily with no photo gets no new asset on this
                // branch.
                if (dbDaily.dailyPhoto != null && dbDaily.dailyPhoto.url.isNullOrEmpty() && !response.photoUrl.isNullOrEmpty()) {
                    updateAsset(dbDaily.dailyPhoto.id, response.photoUrl!!)
                }
                dbDaily

            }

        } else
            createDaily(i, response, itinerary)
    }

    /**
     * Reports the brief download for itinerary l as failed when the list is empty. A non-empty
     * list does nothing.
     */
    private fun markBriefEmpty(l: Long, list: List<DailyResponse>) {
        if (list.isEmpty()) {
            downloadTaskManager.reportError(l, "brief")
            LogUtils.logInfo(DailyRepository::class.java, "Set DAILY as empty")
        }
    }

    /**
     * Writes every response as a new daily without checking whether it already exists.
     * markBriefEmpty runs when this is called, while the database writes run only once the
     * returned Single is subscribed.
     */
    fun createDailies(itinerary: Itinerary, dailyResponseList: List<DailyResponse>): Single<List<Daily>> {
        ThreadLogger.logForClass(DailyRepository::class.java, "Creating dailies")
        markBriefEmpty(itinerary.id!!, dailyResponseList)


        return Observable
                .fromIterable(dailyResponseList.withIndex())
                .map { (index, dailyResponse) ->
                    val daily = createDaily(index, dailyResponse, itinerary)
                    db.menuButtonDao.createForDaily(dailyResponse.menuButtons, daily)
                    createDocuments(dailyResponse.documents, itinerary, daily)
                    daily
                }
                .toList()
                .doOnSuccess { invalidateBrief(itinerary.id) }
    }

    /**
     * The photo asset is created first so the new daily row can reference it.
     */
    private fun createDaily(i: Int, response: DailyResponse, itinerary: Itinerary): Daily {
        val newUrl = response.photoUrl
        val dailyPhotoAsset: Asset? = newUrl?.let { createAsset(db.assetDao, newUrl, itinerary, "DAILY_IMAGE") }

        val daily = Daily(
                response.id,
                response.name,
                i,
                response.details,
                response.overriddenFields,
                response.displayLabel,
                dailyPhotoAsset,
                itinerary,
                response.menuButtonIds
        )
        db.dailyDao.create(daily)
        response.locationId?.let { db.dailyDao.setLocation(daily.id, it) }

        LogUtils.logInfo(DailyRepository::class.java, "created $daily")
        return daily
    }

    /**
     * Each document gets a DAILY_DOC asset only if its attachment has a URL.
     */
    private fun createDocuments(list: List<DocumentResponse>?, itinerary: Itinerary, daily: Daily) {
        list?.forEach { r ->
            val value = r.attachment
                    ?.url
                    ?.let { createAsset(db.assetDao, it, itinerary, "DAILY_DOC") }
            db.dailyDocumentDao.create(
                    DailyDocument(
                            r.id,
                            r.name,
                            r.externalUrl,
                            daily,
                            value,
                            r.attachment?.imageUrl
                    )
            )
        }
    }

    /**
     * For each stored daily whose id is absent from the response, deletes its photo asset, menu
     * buttons, document assets and documents, and then the daily row itself. Emits the deleted
     * dailies as one list. Example: stored ids 1, 2, 3 and response ids 2, 3 delete only daily 1.
     */
    private fun filterDeletedDailies(dailies: List<Daily>, dailyResponseList: List<DailyResponse>) =
            Observable.fromIterable(dailies)
                    .filter { daily -> dailyResponseList.none { it.id == daily.id } }
                    .doOnNext { daily ->
                        db.assetDao.delete(daily.dailyPhoto)
                        LogUtils.logInfo(DailyRepository::class.java, "deleted asset for daily ${daily.id}")

                        db.menuButtonDao.deleteForDaily(daily.id)
                        LogUtils.logInfo(DailyRepository::class.java, "deleted menu for daily ${daily.id}")

                        daily.dailyDocuments?.forEach { doc ->
                            db.assetDao.delete(doc.asset)
                            LogUtils.logInfo(DailyRepository::class.java, "deleted asset for Daily document ${daily.id}")
                        }

                        db.dailyDocumentDao.deleteByDaily(daily.id)
                        LogUtils.logInfo(DailyRepository::class.java, "deleted documents for Daily ${daily.id}")

                        db.dailyDao.delete(daily)
                        LogUtils.logInfo(DailyRepository::class.java, "deleted $daily")
                    }
                    .toList()


    /**
     * Emits one view model per daily, in the order that groupAndSortDailies produces.
     */
    fun loadDailyViewModels(itinerary: Itinerary, lastPhotoId:Long, isOnline:Boolean, excludePdfs:Boolean): Single<List<DailyViewModel>> =
        db.dailyDao
            .observeByItinerary(itinerary.id)
            .toObservable()
            .flatMap { groupAndSortDailies(excludePdfs, it) }
            .map { daily -> toDailyViewModel(itinerary, lastPhotoId, isOnline, daily) }
            .toList()

    // Keeps only the first daily by position for each day
    private fun groupAndSortDailies(excludePdfs:Boolean, dailies: List<Daily>): Observable<Daily> {
        // Grouping happens only with excludePdfs set; otherwise every daily passes through in
        // stored order. Example: day 1 with dailies at positions 3 and 1 keeps only the position-1
        // daily, and days keep the order in which each was first seen.
        val itinerariesFiltered =
            if (excludePdfs)
                dailies
                    .groupBy { it.day }
                    .flatMap { it.value.sortedWith(compareBy { it.position }).take(1) }
            else
                dailies

        return Observable.fromIterable(itinerariesFiltered)
    }

    private fun toDailyViewModel(itinerary: Itinerary, lastPhotoId: Long, isOnline: Boolean, daily: Daily): DailyViewModel {
        // When offline, the location, its asset and its weathers are reloaded from the database
        // before the view model reads them.
        daily.location?.let { location ->
            if(!isOnline) {
                db.locationDao.refresh(location)
                location.asset?.let { db.assetDao.refresh(it) }
                location.weathers?.forEach { db.weatherDao.refresh(it) }
            }
        }

        // The photo is reloaded whether online or not.
        db.assetDao.refresh(daily.dailyPhoto)

        // isOnline is passed as buildDailyViewModel's excludePdfs argument, so weather and the
        // location PDF are attached only when offline.
        return buildDailyViewModel(itinerary, daily, lastPhotoId, isOnline)
    }

    /**
     * Loads offline with no day grouping. The itinerary's lastPhotoId must be non-null.
     */
    fun getDailyViewModels(itinerary: Itinerary): Single<List<DailyViewModel>> =
        loadDailyViewModels(itinerary, itinerary.lastPhotoId!!, false, false)


    private fun buildDailyViewModel(itinerary: Itinerary, daily: Daily, photoId: Long, excludePdfs:Boolean): DailyViewModel {
        val location = daily.location

        // Holds the nestedItineraryId of the photo found for the location. It is null when there
        // is no location, no location id or no photo.
        val lastPhotoDate = location?.id?.let {
            galsatiaDatabase.photoDao.findByLocation(it.toLong())?.nestedItineraryId
        }

        val dailyViewModel = DailyViewModel(itinerary, daily, photoId, lastPhotoDate)

        location?.takeIf { !excludePdfs }?.let {
            // Only the first weather entry is used. The location PDF is checked only inside this
            // block, so a location without weathers gets neither a forecast nor a PDF.
            if (!it.weathers.isNullOrEmpty()) {
                val weather = it.weathers.iterator().next()
                // An empty forecast JSON leaves weatherForecast null instead of being parsed.
                dailyViewModel.weatherForecast =
                        if (!TextUtils.isEmpty(weather.forecastJson)) gsonWithNulls.fromJson(weather.forecastJson, WeatherForecast::class.java) else null

                // The location asset becomes the PDF only when it has a URL and its type is
                // LOCATION_DOCS.
                it.asset?.takeIf { asset -> !TextUtils.isEmpty(asset.url) && asset.type == "LOCATION_DOCS" }
                        ?.let { asset -> dailyViewModel.locationPdf = asset }
            }
        }
        // The image is read again from the asset table by id rather than taken from the daily's
        // reference.
        daily.dailyPhoto?.let { dailyViewModel.dailyImage = db.assetDao.queryForId(it.id) }

        return dailyViewModel
    }

    /**
     * Loads the asset row by id and passes it to deleteAsset.
     */
    private fun removeAsset(id: Int) {
        val asset = db.assetDao.queryForId(id)
        db.assetDao.deleteAsset(asset)
        LogUtils.logInfo(DailyRepository::class.java, "Removed $asset")
    }

    /**
     * Resets the itinerary's "brief" progress once dailies have been written.
     */
    private fun invalidateBrief(itineraryId: Long) {
        downloadTaskManager.reportProgressReset(itineraryId, "brief")
    }

    /**
     * Loads the asset by id, passes it to updateAssetUrl with the new URL and returns that call's
     * result.
     */
    private fun updateAsset(id: Int, newUrl: String): Asset? {
        return db.assetDao.run { updateAssetUrl(queryForId(id), newUrl) }
    }
}
