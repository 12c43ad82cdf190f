/*
 * Keeps the locally stored itineraries in step with the API. It downloads an itinerary by
 * reference, saves a new one or updates a stored one with all its child records (locations,
 * notifications, assets, directories, vouchers and more), and deletes one together with nested
 * itineraries that nothing else uses. RxJava chains combine DAO calls, API calls and repository
 * updates, and most writes run inside fromCallable, zip combiners or doOnNext, so they happen only
 * on subscription. Saving and refreshing finish by rescheduling notifications and starting one
 * download service per download type, through the DownloadItineraryTask that downloadTaskManager
 * keeps for each itinerary id. Nesting links stored through photoDao tie a location of a parent
 * itinerary to a nested itinerary, and they decide whether a nested itinerary is detached, kept or
 * deleted.
 */
package galsatia.pgs.com.galsatia.rx.observables

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.OkHttpClient
import app.di.NamedForLongTimeout
import app.di.NetworkModule
import app.di.PreferenceNames
import javax.inject.Named
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.services.ServiceLauncher
import app.itinerary.ItineraryTaskManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import app.entity.Notification
import app.itinerary.db.FeatureMapper
import app.itinerary.db.NestedItinerary
import app.background.LastLoginStore
import app.notifications.scheduler.NotificationScheduler
import app.sync.AssetManager
import app.sync.ClientSyncManager
import app.sync.DailyRepository
import app.sync.DocumentSync
import app.sync.FlightSyncManager
import app.sync.ItineraryMapper
import app.sync.NotificationSync
import app.sync.PoiUpdater
import app.sync.PreviousEntry
import app.itinerary3.ClockProvider
import app.itinerary3.ThreadLogger
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.JournalDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.ZipUtils
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.storage.FileUtils
import app.storage.MapFilePaths
import app.itinerary4.DailyActivitiesRepository
import app.itinerary4.DirectoryRepository
import app.itinerary4.LookupResult
import app.itinerary4.VoucherSync

/**
 * A single shared instance that holds no mutable fields of its own, only the injected
 * collaborators. Every public method builds a new reactive chain or runs synchronously against the
 * databases, so calls do not share state except through the databases, the holders and the POI
 * icon preferences.
 */
@Singleton
class ItineraryObservables @Inject constructor(
    val serviceStarter: ServiceLauncher,
    val notificationsHelper: NotificationScheduler,
    val inspirationObservables: InspirationManager,
    val flightsObservables: FlightSyncManager,
    val clientObservables: ClientSyncManager,
    val dailyObservables: DailyRepository,
    val documentObservables: DocumentSync,
    val assetsObservables: AssetManager,
    val poiObservables: PoiUpdater,
    val notificationObservables: NotificationSync,
    val itineraryHolder: ItineraryHolder,
    val downloadTaskManager: ItineraryTaskManager,
    val db: AppDatabase,
    val galsatiaDatabase: GalsatiaDatabase,
    val api: GalsatiaApiRequest,
    @NamedForLongTimeout val okHttpClient: OkHttpClient,
    val internalFileUtils: MapFilePaths,
    val directoryRepository: DirectoryRepository,
    val voucherRepository: VoucherSync,
    val dailyActivitiesRepository: DailyActivitiesRepository,
    val lastLoggedHolder: LastLoginStore,
    val referenceHistoryService: ReferenceHistoryService,
    @Named(PreferenceNames.POI_ICONS) val poiSharedPreferences: SharedPreferences,
    val applicationContext: Context,
    val timeProvider: ClockProvider,
) {

    /**
     * Fetches the stored itinerary again from the API and refreshes it. A failed response ends the
     * stream with GalsatiaApiException.
     */
    fun getItineraryByRef(refNumber: String, fromNestingFeature: Boolean = false, narrowedReference: String? = null) = downloadItinerary(refNumber, fromNestingFeature, narrowedReference)

    /**
     * The stored row is read first because it supplies the operator name for a narrowed reference
     * and the parent id that is kept during the refresh. For example, a stored operatorName "OP"
     * and narrowedReference "123" request "OP-123" from the API. Without a narrowed reference,
     * refNumber is sent unchanged.
     */
    fun downloadItinerary(refNumber: String, fromNestingFeature: Boolean = false, narrowedReference: String? = null): Observable<Itinerary> {
        return db.itineraryDao.getItinerary(refNumber)
                .toObservable()
                .flatMap { dbItinerary ->
                    val refToUse = narrowedReference?.let { narrowedRef ->
                        "${dbItinerary.operatorName}-$narrowedRef"
                    } ?: refNumber
                    // The reference actually requested can differ from refNumber. The history and
                    // the holder comparison below still use the original refNumber.
                    api.getItinerary(refToUse)
                            .flatMap { itineraryResponse ->
                                if (itineraryResponse.isSuccessful && itineraryResponse.body() != null) {
                                    // The history entry keyed by the local refNumber is replaced
                                    // with the code the server returned before the refresh starts.
                                    // If that replacement fails, refreshItinerary is never
                                    // subscribed.
                                    db.referenceHistoryDao
                                            .replaceAsync(refNumber, itineraryResponse.body()!!.refCode)
                                            .flatMapObservable {
                                                // fromDeeplink is true only when this reference is
                                                // the one the holder currently shows, so the holder
                                                // is reloaded only for that itinerary. The stored
                                                // parentItineraryId is passed on, which keeps a
                                                // nested itinerary nested and non-root.
                                                refreshItinerary(
                                                        itineraryResponse.body()!!,
                                                        dbItinerary,
                                                        itineraryHolder.currentRefNumber == refNumber,
                                                        fromNestingFeature,
                                                        dbItinerary.parentItineraryId
                                                )
                                            }
                                } else {
                                    // Thrown inside flatMap, so the stream ends with onError,
                                    // carrying the HTTP message and code, for a non-2xx response
                                    // and also for a 2xx response with an empty body.
                                    throw GalsatiaApiException(itineraryResponse.message(), itineraryResponse.code())
                                }
                            }
                }
    }

    /**
     * Updates the itinerary if it is already stored, otherwise saves it
     */
    fun saveOrUpdateItinerary(itineraryResponse: ItineraryResponse, previousItineraryId: Long?, isRootNested: Boolean?): Observable<LookupResult> {
        // A response without an id cannot be matched to a stored row, so it is always saved as a
        // new itinerary.
        return itineraryResponse.id?.toLong()
                ?.let { id ->
                    db.itineraryDao
                            .findById(id)
                            .toObservable()
                            .flatMap<LookupResult> { resource ->
                                resource.value?.let {
                                    // Reports a change when the server code differs from the
                                    // stored reference or when the stored row was not root. For
                                    // example, stored "A" with root true and response code "A"
                                    // gives false, while stored "A" with response code "B" gives
                                    // true.
                                    val hasChanges = it.refNumber != itineraryResponse.refCode || it.root != true

                                    // Zip emits once, after all four sources have emitted. The
                                    // result pairs the refreshed itinerary with the local paths of
                                    // the already downloaded background and logo, and either path
                                    // can be null. Any failing source fails the whole result.
                                    Observables.zip(
                                            refreshItinerary(
                                                    itineraryResponse,
                                                    it,
                                                    previousItineraryId == null,
                                                    false,
                                                    previousItineraryId,
                                                    isRootNested
                                            ),
                                            if (previousItineraryId == null) {
                                                // Only a top-level save (no parent id) moves the
                                                // history entry to the new code. Nested itineraries
                                                // keep their history untouched.
                                                db.referenceHistoryDao.replaceAsync(it.refNumber, itineraryResponse.refCode).toObservable()
                                            } else {
                                                // Placeholder that keeps the zip arity fixed when no
                                                // history update is needed.
                                                Observable.just(Unit)
                                            },
                                            db.assetDao.getDownloadedAsset(it.id, "ITINERARY_BACKGROUND_IMAGE").toObservable(),
                                            db.assetDao.getDownloadedAsset(it.id, "ITINERARY_LOGO_IMAGE").toObservable()
                                    ) { itinerary, _, backgroundImageResource, logoImageResource ->
                                        LookupResult.ItineraryResult(
                                                itinerary,
                                                hasChanges,
                                                backgroundImageResource.value?.localPath to logoImageResource.value?.localPath
                                        )
                                    }
                                } ?: saveNewItinerary(itineraryResponse, previousItineraryId, isRootNested)
                            }
                } ?: saveNewItinerary(itineraryResponse, previousItineraryId, isRootNested)
    }

    /**
     * Same call as saveOrUpdateItinerary with the same arguments.
     */
    fun findOrSaveItinerary(itineraryResponse: ItineraryResponse, previousItineraryId: Long?, isRootNested: Boolean?) = saveOrUpdateItinerary(itineraryResponse, previousItineraryId, isRootNested)

    /**
     * Creates the row first, then fills in assets and content. The emitted result always reports
     * hasChanges as true, with the background and logo local paths from createItineraryAssets.
     */
    fun saveNewItinerary(itineraryResponse: ItineraryResponse, previousItineraryId: Long?, isRootNested: Boolean? = null): Observable<LookupResult> {
        return saveItinerary(itineraryResponse, previousItineraryId, isRootNested)
                .flatMap { itinerary ->
                    val isNested = previousItineraryId != null
                    // Both sources must emit for a result to appear. The content result is ignored
                    // and only the asset paths are kept.
                    Observable.zip(
                            createItineraryAssets(itinerary, itineraryResponse),
                            saveItineraryContent(itinerary, itineraryResponse, isNested),
                            BiFunction<Pair<String?, String?>, Itinerary, LookupResult> { assetsIds, _ ->
                                LookupResult.ItineraryResult(
                                        itinerary,
                                        true,
                                        assetsIds
                                )
                            }
                    )
                            .doOnError {
                                // Any error in assets or content removes everything stored so far
                                // for the new id, so a failed save leaves no partial itinerary
                                // behind. The original error still reaches the subscriber.
                                try {
                                    // A SQLException during cleanup is logged and rethrown as
                                    // IllegalStateException. Because it is thrown inside
                                    // doOnError, RxJava hands the subscriber both errors combined.
                                    clearItineraryData(itinerary.id!!)
                                } catch (e: SQLException) {
                                    LogUtils.logThrowable(e)
                                    throw IllegalStateException(e)
                                }
                            }
                }
    }

    /**
     * Deletes the itinerary, or detaches it from its parent when it is still nested in another one.
     * Emits the reference codes whose tokens have to be removed.
     */
    fun deleteItinerary(
            itineraryId: Long,
            itineraryRefCode: String,
            isBeingDeleted: Boolean = true,
    ): Single<ArrayList<String>> = Single.fromCallable { getNestedItinerariesToDelete(itineraryId) }
            .flatMap { nesting ->
                galsatiaDatabase.photoDao.getNestings(itineraryId)
                        .flatMap {
                            // A non-empty result from getNestings means the itinerary is still
                            // linked to a parent. In that case it is detached and kept instead of
                            // deleted.
                            if (it.isNotEmpty()) {
                                // Only the first link is used, for both the itinerary to update
                                // and the new parent id.
                                val itineraryToUpdate = db.itineraryDao.queryForId(it.first().nestedItineraryId)

                                // When the linked itinerary exists, only its history entry is
                                // dropped. The row becomes non-root under the first link's parent,
                                // and no data or files are deleted.
                                if (itineraryToUpdate != null) {
                                    db.referenceHistoryDao.delete(itineraryRefCode)
                                    itineraryToUpdate.setRoot(false)
                                    itineraryToUpdate.setParentItineraryId(it.first().parentId)

                                    db.itineraryDao.update(itineraryToUpdate)
                                    // An empty list means no token codes are emitted, although the
                                    // token removal service is still enqueued below.
                                    Single.just(
                                            arrayListOf<String>()
                                    )
                                } else {
                                    // No row for the linked id, so nothing is changed and nothing
                                    // is reported for token removal.
                                    Single.just(
                                            arrayListOf<String>()
                                    )
                                }
                            } else {
                                // Full removal path: history (when isBeingDeleted), notifications
                                // and all stored data, including nested itineraries used nowhere
                                // else.
                                removeItinerary(itineraryId, itineraryRefCode, isBeingDeleted)
                                        .map {
                                            // The nested list was computed before removeItinerary
                                            // ran, which matters because clearItineraryData
                                            // deletes the nesting links it depends on. For
                                            // example, parent "P" with a nested "N1" linked only
                                            // to P emits ["P", "N1"].
                                            val deletedItineraries = listOf(itineraryRefCode) + nesting.map { nested -> nested.refNumber }
                                            ArrayList(deletedItineraries)
                                        }
                            }
                        }
            }
            .doOnSuccess {
                // Runs after either branch succeeds, so the service receives whatever list was
                // built, possibly empty.
                val serviceIntent = Intent(applicationContext, RemoveTokensJobIntentService::class.java)
                RemoveTokensJobIntentService.enqueue(
                        applicationContext,
                        serviceIntent,
                        it
                )
            }

    /**
     * Runs the full deleteItinerary flow with isBeingDeleted left true, including token removal.
     */
    fun getItineraryRefCodes(itineraryId: Long, itineraryRefCode: String) = deleteItinerary(itineraryId, itineraryRefCode)
    /**
     * Identical to getItineraryRefCodes: it deletes the itinerary through deleteItinerary.
     */
    fun reloadItinerary(itineraryId: Long, itineraryRefCode: String) = deleteItinerary(itineraryId, itineraryRefCode)

    /**
     * Nested itineraries of [itineraryId] that are not nested anywhere else and were not logged in directly
     */
    fun getNestedItinerariesToDelete(itineraryId: Long): List<Itinerary> {
        // Links in which itineraryId is the parent.
        val baseList: List<NestedItinerary> = galsatiaDatabase.photoDao.getNestedItineraries(itineraryId)

        // A count below 2 means this parent holds the only link. For example, an itinerary nested
        // under both P and Q has a count of 2 and is kept.
        val dbItems = baseList
                .filter { nestedItinerary -> galsatiaDatabase.photoDao.countNestings(nestedItinerary.nestedItineraryId) < 2 }
        // Itineraries marked root were opened directly, so they survive the deletion of a parent
        // that also nests them.
        return dbItems.map { db.itineraryDao.queryForId(it.nestedItineraryId) }
                .filterNot { it.root == true }
    }

    /**
     * The work runs only on subscription. replaceItinerary passes isBeingDeleted false after it
     * has already moved the history entry to the new code, so that entry is not deleted here.
     */
    fun removeItinerary(itineraryId: Long, itineraryRefCode: String, isBeingDeleted: Boolean): Single<Unit> {
        return Single.fromCallable {
            if (isBeingDeleted) {
                db.referenceHistoryDao.delete(itineraryRefCode)
            }
            // Notifications are cancelled and removed here because clearItineraryData does this
            // only for nested itineraries, not for the itinerary itself.
            notificationsHelper.cancelItineraryNotifications(itineraryId)
            notificationsHelper.removeNotifications(itineraryId)
            clearItineraryData(itineraryId)
        }
    }

    /**
     * Always resolves to an Asset and never errors, so the zips in createItineraryAssets and
     * updateItineraryAssets cannot fail because of the icons.
     */
    fun downloadIconsAssetIfNeeded(): Single<Asset> {
        ThreadLogger.logForClass(this.javaClass, "Downloading poi icons")
        // The POI icons asset is a single stored row shared by all itineraries, not tied to one
        // itinerary.
        val poiIconAsset = db.assetDao.getPoiIconsAsset()
        // Three cases. If no local path exists and the stored asset has a URL, that asset is
        // downloaded again without asking the API. If no local path exists and there is no stored
        // asset or URL, the API is asked. If a local path exists, the API is asked for changes
        // since the last update.
        return if (poiIconAsset?.localPath == null) {
            if (poiIconAsset != null && !poiIconAsset.url.isNullOrEmpty()) {
                Single.just(poiIconAsset)
            } else {
                downloadIcons()
            }
        } else {
            downloadIcons()
        }
                .flatMap { AssetDownloads.download(internalFileUtils, db.assetDao, okHttpClient, it) }
                .map { (asset, file) -> savePoiIcons(file, asset) }
                .onErrorResumeNext { throwable: Throwable ->
                    if (throwable is GalsatiaApiException && throwable.code == 304) {
                        LogUtils.logInfo(this.javaClass, "POI Icons up to date")
                        Single.just(Asset())
                    } else {
                        LogUtils.logThrowable(throwable)
                        Single.just(Asset())
                    }
                }
    }

    /**
     * Calls the API to get the poi icons changed since the last update
     */
    fun downloadIcons(): Single<Asset> {
        // The server receives the last successful update time. The body content is not read, since
        // a success only records where to download the icons.
        return api.getIcons(getFormattedLastUpdate())
                .flatMap { iconsResponse ->
                    if (iconsResponse.isSuccessful && iconsResponse.body() != null) {
                        savePoiIconsAsset()
                    } else {
                        // The HTTP code is kept so that downloadIconsAssetIfNeeded can tell 304
                        // apart from real failures.
                        throw GalsatiaApiException(iconsResponse.message(), iconsResponse.code())
                    }
                }
    }

    fun getFormattedLastUpdate(): String {
        // The value is wall-clock milliseconds written by savePoiIconsLastUpdate. It defaults to
        // 0, the epoch, when icons were never saved.
        val lastUpdate = poiSharedPreferences.getLong("POI_ICONS_LAST_UPDATE", 0L)
        // Locale.US keeps the month abbreviation in English whatever the device language is. UTC
        // matches the literal " GMT" suffix appended below, giving the shape day, month
        // abbreviation, year, then 24-hour time and GMT.
        val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val formattedDate = dateFormat.format(Date(lastUpdate)) + " GMT"
        LogUtils.logInfo(this.javaClass, "POI_ICONS_LAST_UPDATE formatted $formattedDate")
        return formattedDate
    }

    /**
     * Runs on subscription. The existing icons row is reused when present, otherwise a new
     * POI_ICONS asset is created.
     */
    fun savePoiIconsAsset(): Single<Asset> {
        return Single.fromCallable {
            ThreadLogger.logForClass(this.javaClass, "saving asset for poi icons")
            val asset = db.assetDao.getPoiIconsAsset()
                    ?: Asset().apply {
                        setType("POI_ICONS")
                    }

            // The download URL is fixed and built through NetworkModule.serverUrl. The file name
            // comes from the relative path.
            asset.setUrl(NetworkModule.serverUrl("https://live.api.example/v3/api/icons/android"))
            asset.setFileName(FileUtils.fileNameFromUrl("api/icons/android"))
            // Clearing the local path makes the asset count as not downloaded in the localPath
            // check of downloadIconsAssetIfNeeded, until the unzip succeeds.
            asset.setLocalPath(null)

            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfo(this.javaClass, "saved poi $asset")
            asset
        }
    }


    /**
     * Creates the background and logo assets of a new itinerary together with the poi icons.
     * Emits the local paths of the background and the logo.
     */
    fun createItineraryAssets(itinerary: Itinerary, itineraryResponse: ItineraryResponse): Observable<Pair<String?, String?>> {
        // The three Singles run together. The icons result is ignored, and only the background and
        // logo local paths are emitted, either of which may be null.
        return Observables.zip(
                createItineraryAsset(itinerary, "ITINERARY_BACKGROUND_IMAGE", itineraryResponse.backgroundLastUpdate).toObservable(),
                createItineraryAsset(itinerary, "ITINERARY_LOGO_IMAGE").toObservable(),
                downloadIconsAssetIfNeeded().toObservable()
        )
                .map {
                    it.first.localPath to it.second.localPath
                }
    }

    /**
     * Creates the Asset for the itinerary image of the given type and downloads it.
     *
     * If a file was downloaded and [lastUpdate] is given, the background update time is stored.
     */
    fun createItineraryAsset(itinerary: Itinerary, assetType: String, lastUpdate: Long? = null): Single<Asset> {
        // A new Asset row is created on every call, even if one of the same type exists. This only
        // happens for new itineraries.
        return Single.fromCallable {
            val asset = Asset()
            asset.setItinerary(itinerary)
            asset.setType(assetType)
            // Any type other than the background image takes the logo URL.
            val url = if (assetType == "ITINERARY_BACKGROUND_IMAGE") {
                itinerary.backgroundUrl
            } else {
                itinerary.logoUrl
            }
            asset.setUrl(url)
            asset.setFileName(FileUtils.fileNameFromUrl(url))

            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfo(this.javaClass, "created $asset")
            asset
        }
                .flatMap {
                    // The asset row is saved before the download starts, so it exists even if the
                    // download yields no file.
                    AssetDownloads.download(internalFileUtils, db.assetDao, okHttpClient, it)
                            .map { (asset, file) ->
                                if (lastUpdate != null && file != null) {
                                    updateBackgroundLastUpdate(itinerary, lastUpdate)
                                }
                                asset
                            }
                }
    }

    /**
     * Writes the time both to the itinerary row and to the holder's current itinerary image. The
     * holder is updated even when this itinerary is not the one it holds, unless the caller checks
     * this, as updateBackgroundImage does.
     */
    fun updateBackgroundLastUpdate(itinerary: Itinerary, lastUpdate: Long) {
        db.itineraryDao.updateBackgroundLastUpdate(itinerary, lastUpdate)
        itineraryHolder.getItineraryImage().setLastUpdate(lastUpdate)
    }

    /**
     * Updates a stored itinerary and restarts its downloads and notifications
     *
     * @param fromDeeplink whether the holder has to be reloaded with the updated itinerary
     * @param updateMap forces the download services to start
     */
    fun refreshItinerary(
            response: ItineraryResponse,
            dbItinerary: Itinerary,
            fromDeeplink: Boolean,
            updateMap: Boolean = false,
            previousItineraryId: Long?,
            isRootNested: Boolean? = null,
    ): Observable<Itinerary> {
        // Preconditions: dbItinerary has an id, and the returned chain emits the refreshed
        // itinerary after notifications and downloads are rescheduled.
        ThreadLogger.logForClass(this.javaClass, "update itinerary [${dbItinerary.id}, $fromDeeplink]")

        // The task is looked up before the update. When missing it is reset; when present every
        // download type is added back to it, so startTaskDownloads below considers all of them.
        val itineraryTask = downloadTaskManager.findItineraryTask(dbItinerary.id!!)
        if (itineraryTask == null) {
            downloadTaskManager.resetItineraryTask(dbItinerary.id!!)
        } else {
            itineraryTask.addAllDownloadTypes()
        }

        // Changed dates require the push tokens to be updated
        val shouldUpdateTokens = response.startDate != dbItinerary.startDate || response.endDate != dbItinerary.endDate

        // updateItinerary writes every child record. Only after it emits does the holder reload or
        // are the services started.
        return updateItinerary(dbItinerary, response, previousItineraryId, isRootNested)
                .flatMap {
                    LogUtils.logInfoTag(TAG, "refreshing holder [${it.id}]")
                    // Reloading from the database gives the holder the persisted state. Other
                    // callers just pass the updated object through.
                    if (fromDeeplink) {
                        itineraryHolder.loadItinerary(it.id)
                                .toObservable()
                    } else {
                        Observable.just(it)
                    }
                }
                .doOnNext { itinerary ->
                    LogUtils.logInfoTag(TAG, "refreshing weather")
                    // Runs for each emitted itinerary, after the update has been written.
                    downloadTaskManager.reportProgressReset(itinerary.id!!, "weather")
                    LogUtils.logInfoTag(TAG, "refreshing notifications")
                    notificationsHelper.refreshItineraryNotifications(itinerary)
                    if (shouldUpdateTokens) {
                        UpdateTokensJobIntentService.enqueue(
                                applicationContext,
                                Intent(applicationContext, UpdateTokensJobIntentService::class.java),
                                itinerary.id
                        )
                    }
                    LogUtils.logInfoTag(TAG, "refreshing starting download services ${itinerary.id}")
                    // Uses the task found earlier, or looks it up again when it had just been
                    // reset. Returning false means no task exists, and the IllegalStateException
                    // turns into onError for the subscriber.
                    if (!startTaskDownloads(itineraryTask ?: downloadTaskManager.findItineraryTask(itinerary.id!!), updateMap)) {
                        throw IllegalStateException("download services were not started")
                    }
                }
    }

    fun updateItinerary(
            dbItinerary: Itinerary,
            response: ItineraryResponse,
            previousItineraryId: Long?,
            isRootNested: Boolean?,
    ): Observable<Itinerary> {
        // A var because withInspirationImage and withOperatorLogo return the object that is used
        // from then on.
        var mItinerary = dbItinerary

        // The creation time is kept once set and filled only for rows that lack it.
        if (dbItinerary.createdAt == null) {
            mItinerary.setCreatedAt(Date())
        }

        mItinerary.setLastSync(timeProvider.currentTime())

        val inspiration = response.inspiration
        // Inspiration data in the response updates the inspiration and resets its download
        // progress. A stored inspiration missing from the response is removed instead.
        if (inspiration != null) {
            mItinerary = mItinerary.withInspirationImage(response.inspirationImage)
                    .withOperatorLogo(response.operatorLogo)

            inspirationObservables.updateInspiration(mItinerary, inspiration)
            // Progress is reset synchronously while the chain is being built, before any source is
            // subscribed.
            downloadTaskManager.reportProgressReset(mItinerary.id, "inspiration")
        } else {
            LogUtils.logInfoTag(TAG, "checking if inspiration can be removed")
            if (mItinerary.inspiration != null) {
                LogUtils.logInfoTag(TAG, "trying to remove inspiration")
                inspirationObservables.removeInspiration(mItinerary.id!!)
            }
        }

        // Null leaves the stored rootNested flag unchanged.
        isRootNested?.let {
            mItinerary.setRootNested(it)
        }
        mItinerary.setHasInspiration(response.hasInspiration)

        // Seventeen sources are zipped, and the combiner runs only after each has emitted once.
        // One failure fails the refresh, and a source that completes without emitting ends the zip
        // with no itinerary. The update helpers below reset progress while this list is built.
        return Observable.zip(listOf<ObservableSource<*>>(
                updateItineraryAssets(
                        mItinerary,
                        response
                ),
                db.menuButtonsDao.updateMenuButtons(mItinerary, response.menu).toObservable(),
                clientObservables.createClients(response.clients, mItinerary).toObservable(),
                updateLocations(mItinerary, response.locations).toObservable(),
                poiObservables.updatePois(mItinerary, response.pois),
                documentObservables.updateDocuments(mItinerary, response.destinationDocuments, "DESTINATION_DOC").toObservable(),
                documentObservables.updateDocuments(mItinerary, response.travelDocuments, "TRAVEL_DOC").toObservable(),
                dailyObservables.updateDailies(mItinerary, response.dailies).toObservable(),
                Observable.fromCallable {
                    // Starts the journal sync service at subscription time. It runs alongside the
                    // other updates, not after them.
                    serviceStarter.startItineraryService(SyncJournalService::class.java, mItinerary.id!!)
                },
                updateLocalNotifications(
                        response.notifications!!.toNotifications(mItinerary),
                        mItinerary,
                        response
                ).toObservable(),
                flightsObservables.updateFlights(mItinerary, response.flightAlerts).toObservable(),
                db.screenLabelsDao.updateScreenLabels(mItinerary, response.screenLabels).toObservable(),
                updateDirectories(
                        response.directories,
                        mItinerary.id
                ),
                updateVouchers(
                        response.vouchers,
                        mItinerary.id
                ),
                updateDailyActivities(
                        response.dailyActivities,
                        mItinerary.id
                ),
                galsatiaDatabase.operatorInfoDao.updateOperatorInfo(response.operatorInfo, mItinerary.id).toObservable(),
                galsatiaDatabase.featureDao.updateFeatures(dbItinerary.id, response.features)
        )) {
            // The combiner persists the itinerary last, after all child records are written. Root
            // is only ever set to true here. A nested itinerary keeps its stored root flag, and
            // its parent is overwritten with previousItineraryId, null included.
            mItinerary.setUpdatedAt(response.updatedAt)
            mItinerary.setParentItineraryId(previousItineraryId)
            if (previousItineraryId == null) {
                mItinerary.setRoot(true)
            }
            db.itineraryDao.updateFromResponse(mItinerary, response)
        }
    }

    /**
     * Updates the background and logo assets of the [Itinerary] and the poi icons.
     */
    fun updateItineraryAssets(itinerary: Itinerary, itineraryResponse: ItineraryResponse): Observable<List<Asset>> {
        // Background, logo and POI icons run together. The icons source never fails, while a
        // background or logo failure fails the whole asset update. AssetDownloads.toAssetList()
        // combines the three results.
        return Observable.zip(
                updateBackgroundImage(
                        itineraryResponse,
                        itinerary
                ),
                updateLogoImage(itineraryResponse, itinerary),
                downloadIconsAssetIfNeeded().toObservable(),
                AssetDownloads.toAssetList()
        )
    }

    /**
     * Downloads the background image when its last update changed.
     *
     * @param itineraryResponse Contains the [Asset] url to download
     * @param itinerary Receives the [Asset] being updated
     */
    fun updateBackgroundImage(itineraryResponse: ItineraryResponse, itinerary: Itinerary): Observable<Asset> {
        // Wrapping the response in just and flatMap defers the check and the download until
        // subscription.
        return Observable.just(itineraryResponse)
                .flatMap { response ->
                    if (response.backgroundLastUpdate != null && response.backgroundLastUpdate != itinerary.backgroundLastUpdate) {
                        // A background update time is taken to imply a background URL. The asset
                        // is updated only when the server time is set and differs from the stored
                        // one.
                        assetsObservables.updateItineraryAsset(itineraryResponse.backgroundUrl!!, itinerary, "ITINERARY_BACKGROUND_IMAGE")
                                .map {
                                    // The new time is stored only for the itinerary the holder
                                    // shows, and only when the image was downloaded or there is no
                                    // URL to download. For example, a URL with a null local path
                                    // stores nothing, so the next refresh tries again.
                                    if (itinerary.id == itineraryHolder.getOrRestoreItineraryId() &&
                                            (it.url != null && it.localPath != null || it.url == null)) {
                                        updateBackgroundLastUpdate(itinerary, response.backgroundLastUpdate!!)
                                    }
                                    it
                                }
                                .toObservable()
                    } else {
                        // An empty Asset is a placeholder that lets the zip in
                        // updateItineraryAssets complete without a download.
                        Observable.just(Asset())
                    }
                }
    }

    /**
     * Downloads the logo image when its last update changed or when it was never downloaded.
     *
     * @param itineraryResponse Contains the [Asset] url to download
     * @param itinerary Receives the [Asset] being updated
     */
    fun updateLogoImage(itineraryResponse: ItineraryResponse, itinerary: Itinerary): Observable<Asset> {
        return Observable.just(itineraryResponse)
                .flatMap { response ->
                    val itineraryLogoImage = db.assetDao.findAsset(itinerary.id, "ITINERARY_LOGO_IMAGE")
                    // With an unchanged update time, the logo is skipped when no asset exists,
                    // when it is already downloaded, or when the response has no logo. For
                    // example, an unchanged time with a stored asset whose local path is null and
                    // a non-empty logo is downloaded again.
                    if (response.operatorLogoLastUpdate == itinerary.logoLastUpdate) {
                        if (itineraryLogoImage == null || itineraryLogoImage.localPath != null || itineraryResponse.operatorLogo.isNullOrEmpty()) {
                            return@flatMap Observable.just(Asset())
                        }
                    }
                    // Reached when the update time changed, whatever the logo value, or when a
                    // pending logo download has to be retried.
                    return@flatMap assetsObservables.updateItineraryAsset(itineraryResponse.operatorLogo, itinerary, "ITINERARY_LOGO_IMAGE")
                            .toObservable()
                }
    }

    /**
     * Fifteen create calls are zipped, and the combiner emits the itinerary once all have emitted.
     * Holder loading, notification scheduling and service starts follow only after every child
     * record exists.
     */
    fun saveItineraryContent(itinerary: Itinerary, itineraryResponse: ItineraryResponse, isNested: Boolean): Observable<Itinerary> {
        return Observable.zip(listOf<ObservableSource<*>>(
                db.menuButtonsDao.createMenuButtons(itinerary, itineraryResponse.menu).toObservable(),
                clientObservables.createClients(itineraryResponse.clients, itinerary).toObservable(),
                createLocations(
                        itinerary,
                        itineraryResponse.locations
                ).toObservable(),
                poiObservables.createPois(itinerary, itineraryResponse.pois),
                documentObservables.createDocuments(itinerary, itineraryResponse.destinationDocuments, "DESTINATION_DOC").toObservable(),
                documentObservables.createDocuments(itinerary, itineraryResponse.travelDocuments, "TRAVEL_DOC").toObservable(),
                dailyObservables.createDailies(itinerary, itineraryResponse.dailies).toObservable(),
                notificationObservables.saveNotifications(itineraryResponse.notifications!!.toNotifications(itinerary), itinerary).toObservable(),
                flightsObservables.createFlights(itinerary, itineraryResponse.flightAlerts).toObservable(),
                db.screenLabelsDao.createScreenLabels(itinerary, itineraryResponse.screenLabels).toObservable(),
                directoryRepository.createDirectories(
                        itineraryResponse.directories,
                        itinerary.id,
                        null
                ).toObservable(),
                voucherRepository.createVouchers(
                        itineraryResponse.vouchers,
                        itinerary.id
                ).toObservable(),
                dailyActivitiesRepository.createActivities(
                        itineraryResponse.dailyActivities,
                        itinerary.id
                ).toObservable(),
                galsatiaDatabase.operatorInfoDao.createOperatorInfo(itineraryResponse.operatorInfo, itinerary.id).toObservable(),
                galsatiaDatabase.featureDao.insertFeatures(itineraryResponse.features.map { FeatureMapper.toFeature(it, itinerary.id) }).toObservable()
        )) { itinerary }
                .flatMapSingle {
                    // The holder is loaded only for top-level itineraries. Nested ones must not
                    // replace what the user is viewing.
                    LogUtils.logInfo(this.javaClass, "saveItineraryData ${it.id}")
                    if (!isNested) {
                        itineraryHolder.loadItinerary(it.id!!)
                    } else {
                        Single.just(it)
                    }
                }
                .doOnNext { itinerary ->
                    // Reschedule itinerary notifications
                    if (itinerary.itineraryType == "stay") {
                        // Itineraries of type "stay" pass false as the second argument, while all
                        // others use the method's default.
                        notificationsHelper.resetItineraryNotifications(itinerary, false)
                    } else {
                        notificationsHelper.resetItineraryNotifications(itinerary)
                    }

                    // Only the top-level itinerary starts services, both for itself and for every
                    // nested itinerary its locations refer to. Nested itineraries saved through
                    // createLocations skip this step because they are saved with a parent id.
                    if (!isNested) {
                        // An IllegalStateException from refreshDownloadServices becomes an error
                        // of this stream, which makes saveNewItinerary clear the new itinerary's
                        // data.
                        refreshDownloadServices(
                                itinerary.id,
                                itinerary.operatorName
                        )

                        // Covers every location with nested data in the response, even when that
                        // nested download had failed and was only logged.
                        val nestedList = itineraryResponse.locations.mapNotNull { it.nestedItinerary }
                        nestedList.forEach {
                            refreshDownloadServices(
                                    it.nestedItineraryId,
                                    it.operatorName
                            )
                        }
                    }
                }
    }

    /**
     * Creates a [Location] and its document [Asset] for every location of a new [Itinerary].
     */
    fun createLocations(itinerary: Itinerary, jsonLocations: List<LocationResponse>): Single<List<Location>> {
        // Runs synchronously when the method is called, before the returned Single is subscribed.
        LogUtils.logInfo(this.javaClass, "Creating locations")
        markEmptyLocations(itinerary.id!!, jsonLocations)
        // flatMap does not keep the input order, so the emitted list can be ordered differently
        // from jsonLocations.
        return Observable.fromIterable(jsonLocations)
                .flatMap { locationResponse -> createLocation(itinerary, locationResponse) }
                .toList()
    }

    /**
     * The asset and location rows are written synchronously when the method is called. Only the
     * nested itinerary download is deferred to the returned Observable.
     */
    fun createLocation(itinerary: Itinerary, response: LocationResponse): Observable<Location> {
        val location = Location(response)

        // Every location gets a LOCATION_DOCS asset row, even when its document URL is empty.
        val asset = Asset()
        asset.setItinerary(itinerary)
        asset.setType("LOCATION_DOCS")
        asset.setUrl(location.documentUrl)
        asset.setFileName(FileUtils.fileNameFromUrl(location.documentUrl))

        // The asset is persisted before the location so that the location refers to a stored asset
        // row.
        db.assetDao.createOrUpdate(asset)
        LogUtils.logInfo(this.javaClass, "created $asset")

        location.setAsset(asset)
        location.setItinerary(itinerary)

        db.locationDao.createOrUpdate(location)
        LogUtils.logInfo(this.javaClass, "created $location")

        // Emits the location once any nested itinerary has been linked and downloaded, or at once
        // when there is none.
        return saveNestedItinerary(response, itinerary, location)
    }

    fun markEmptyLocations(itineraryId: Long, locationResponse: List<LocationResponse>) {
        // An itinerary without locations has nothing for map assets or weather. Map assets get a
        // progress reset and weather is reported as an error, so both tasks stop counting as
        // pending.
        if (locationResponse.isEmpty()) {
            restartMapAssetsIfNeeded(itineraryId)
            downloadTaskManager.reportError(itineraryId, "weather")
            LogUtils.logInfo(this.javaClass, "Set MAP_ASSET and WEATHER as empty")
        }
    }

    /**
     * Updates a stored [Location] with the values of [newLocation] and its document [Asset].
     *
     * Emits whether the map assets and the offline maps have to be downloaded again.
     */
    fun updateLocation(newLocation: Location, locationFromDb: Location, locationResponse: LocationResponse): Observable<Pair<Boolean, Boolean>> {
        // Emits (needToRefreshAsset, needToRefreshOfflineMaps). updateLocations combines these
        // flags over all locations to restart downloads once.
        var asset = locationFromDb.asset
        var status = AssetUpdateStatus.NO_CHANGES
        var needToRefreshAsset = false
        var needToRefreshOfflineMaps = false

        if (asset != null) {
            // The asset is reloaded from the database so the status check sees its current local
            // path.
            db.assetDao.refresh(asset)
            status = getAssetUpdateStatus(
                    asset,
                    newLocation,
                    locationFromDb
            )
        } else {
            // A location with a document URL but no asset gets a new asset. The forced refresh
            // makes sure it is saved below.
            if (!newLocation.documentUrl.isNullOrEmpty()) {
                asset = Asset()
                asset.setItinerary(locationFromDb.itinerary)
                asset.setType("LOCATION_DOCS")

                needToRefreshAsset = true
                LogUtils.logWarning(this.javaClass, "Location had no asset but it should have")
            }
        }

        // Update asset
        if (asset != null && (status == AssetUpdateStatus.UPDATE_MODEL ||
                        status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES ||
                        needToRefreshAsset)) {
            val url = newLocation.documentUrl
            asset.setUrl(url)
            asset.setFileName(FileUtils.fileNameFromUrl(url))

            db.assetDao.createOrUpdate(asset)
            LogUtils.logDebug(this.javaClass, "Updated asset: $asset")
        }

        // The new Location is built from the response, so it takes the stored itinerary and the
        // asset before it overwrites the stored row.
        newLocation.setItinerary(locationFromDb.itinerary)
        newLocation.setAsset(asset)
        // Any change of latitude or longitude asks for the offline maps to be downloaded again.
        if (locationFromDb.latitude != newLocation.latitude || locationFromDb.longitude != newLocation.longitude) {
            needToRefreshOfflineMaps = true
        }

        // Statuses that involve files mark the asset for download again, which makes
        // updateLocations reset the map assets task.
        if (status == AssetUpdateStatus.UPDATE_ASSETS_FILES ||
                status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
        ) {
            needToRefreshAsset = true
        }

        db.locationDao.update(newLocation)

        // If the response nests an itinerary and a link already exists for this location, only the
        // link row is updated and nothing is downloaded. Without a link, the link is created and
        // the itinerary downloaded.
        val nestingUpdateResult = locationResponse.nestedItinerary?.let { nestedResponse ->
            val nestedItinerary = ItineraryMapper.toNestedItinerary(nestedResponse, newLocation.itinerary.id, locationResponse)
            if (galsatiaDatabase.photoDao.findByLocation(locationFromDb.id.toLong()) != null) {
                galsatiaDatabase.photoDao.update(nestedItinerary)
                Observable.just(newLocation)
            } else {
                saveNestedItinerary(locationResponse, newLocation.itinerary, newLocation)
            }
        } ?: removeNesting(newLocation)

        if (!newLocation.isSameAs(locationFromDb)) {
            LogUtils.logDebug(this.javaClass, "Updated location: $locationFromDb")
        }

        // The flags are emitted only after the nesting work finishes.
        return nestingUpdateResult.map { Pair(needToRefreshAsset, needToRefreshOfflineMaps) }
    }

    /**
     * Removes the nesting stored for the [location]. The nested itinerary is deleted as well
     * when it is not nested anywhere else and was not logged in directly.
     */
    fun removeNesting(location: Location): Observable<Location> {
        // Links are looked up by location id. A location without a link passes through unchanged.
        val itemsAssoc = galsatiaDatabase.photoDao.findByLocation(location.id.toLong())
        return itemsAssoc?.let {
            // A count below 2 means this location holds the only link to the nested itinerary. The
            // link is deleted before deleteItinerary runs, and root itineraries are kept.
            if (galsatiaDatabase.photoDao.countNestings(it.nestedItineraryId) < 2) {
                val itinerary = db.itineraryDao.queryForId(it.nestedItineraryId)
                galsatiaDatabase.photoDao.delete(it)
                if (itinerary.root != true) {
                    deleteItinerary(it.nestedItineraryId, itinerary.refNumber)
                            .toObservable()
                            .map {
                                location
                            }
                } else {
                    Observable.just(location)
                }
            } else {
                // The itinerary is still nested elsewhere, so only this location's link is
                // removed. For example, an itinerary linked from two locations keeps existing
                // after one of them drops it.
                galsatiaDatabase.photoDao.delete(it)
                Observable.just(location)
            }
        } ?: Observable.just(location)
    }

    /**
     * Checks the [AssetUpdateStatus] of the document asset of a location.
     * Deletes the downloaded file and clears its path when it is outdated.
     */
    fun getAssetUpdateStatus(oldAsset: Asset, location: Location, locationFromDb: Location): AssetUpdateStatus {
        // Nothing was downloaded before the update
        if (oldAsset.localPath.isNullOrEmpty()) {
            return if (location.documentUrl.isNullOrEmpty()) {
                AssetUpdateStatus.NO_CHANGES
            } else {
                AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
            }
        }

        // A renamed document makes the old file stale. It is deleted and the in-memory path
        // cleared, and updateLocation persists that change when it saves the asset for this
        // status. For example, "a.pdf" becoming "b.pdf" gives UPDATE_MODEL_AND_ASSETS_FILES.
        if (!location.documentName.isNullOrEmpty() && !locationFromDb.documentName.isNullOrEmpty() &&
                location.documentName != locationFromDb.documentName) {
            FileUtils.deleteFile(oldAsset.localPath)
            LogUtils.logInfo(this.javaClass, "Cleaned file: ${oldAsset.localPath}")
            oldAsset.setLocalPath(null)
            return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
        }

        // A document URL removed from the location deletes the downloaded file. Only the model is
        // updated because there is nothing new to download.
        if (location.documentUrl.isNullOrEmpty() && !oldAsset.localPath.isNullOrEmpty()) {
            FileUtils.deleteFile(oldAsset.localPath)
            LogUtils.logInfo(this.javaClass, "Cleaned file: ${oldAsset.localPath}")
            oldAsset.setLocalPath(null)
            return AssetUpdateStatus.UPDATE_MODEL
        }

        // Also reached when the URL changed but the names are equal or either name is empty.
        return AssetUpdateStatus.NO_CHANGES
    }

    fun saveNestedItinerary(locationResponse: LocationResponse, itinerary: Itinerary, newLocation: Location): Observable<Location> {
        // The link row is inserted before the download, so a failed download still leaves the link
        // in place.
        return locationResponse.nestedItinerary?.let { nestedResponse ->
            galsatiaDatabase.photoDao.insert(ItineraryMapper.toNestedItinerary(nestedResponse, itinerary.id, locationResponse))

            downloadNestedItinerary(
                    nestedResponse,
                    itinerary,
                    locationResponse.id.toLong()
            )
                    .map {
                        // Emits the location whatever the download produced, which keeps
                        // createLocation and updateLocation typed on Location.
                        newLocation
                    }
        } ?: Observable.just(newLocation)
    }

    fun downloadNestedItinerary(response: NestedItineraryResponse, parentItinerary: Itinerary, locationId: Long): Observable<Itinerary> {
        // Nested itineraries are requested by "operatorName-referenceCode", the same shape
        // downloadItinerary builds for narrowed references.
        return api.getItinerary(response.operatorName + "-" + response.referenceCode)
                .flatMap { itineraryJson ->
                    val body = itineraryJson.body()
                    if (itineraryJson.isSuccessful && body != null) {
                        // Nested responses of type "inspiration" create only an inspiration, with
                        // no itinerary row.
                        if (body.type == "inspiration") {
                            loadInspiration(body)
                                    .toObservable()
                        } else {
                            // The parent itinerary id is passed as previousItineraryId, so the saved
                            // itinerary counts as nested: it is not made root, the holder is not
                            // loaded and no download services start.
                            saveOrUpdateItinerary(
                                    body,
                                    parentItinerary.id,
                                    parentItinerary.rootNested
                            )
                        }.map { parentItinerary }
                    } else {
                        // A failed response is logged and swallowed, so the parent itinerary's
                        // save goes on without this nested itinerary.
                        LogUtils.logThrowable(GalsatiaApiException(itineraryJson.message(), itineraryJson.code()))
                        Observable.just(parentItinerary)
                    }
                }
    }

    fun saveItinerary(
            response: ItineraryResponse,
            previousItineraryId: Long?,
            isRootNested: Boolean?,
    ): Observable<Itinerary> {
        // The whole save runs on subscription and emits the stored itinerary with its id set by
        // create.
        return Observable.fromCallable {
            ThreadLogger.logForClass(this.javaClass, "save new itinerary ${response.id}")

            val itinerary = Itinerary(response)
            itinerary.setLastSync(timeProvider.currentTime())
            itinerary.setCreatedAt(Date())
            itinerary.setParentItineraryId(previousItineraryId)

            isRootNested?.let {
                itinerary.setRootNested(it)
            }

            // Top-level itineraries become root. Nested ones keep the default, and their parent is
            // set above.
            if (previousItineraryId == null) {
                itinerary.setRoot(true)
            }

            // Save itinerary
            db.itineraryDao.create(itinerary)
            // Runs after the row is created, so the response's task data can refer to a stored
            // itinerary.
            downloadTaskManager.updateFromResponse(response)

            // The inspiration is created only after the row exists.
            response.inspiration?.let {
                inspirationObservables.createInspiration(itinerary, it)
            }

            itinerary.setHasInspiration(response.hasInspiration)
            db.itineraryDao.update(itinerary) // the row was created before its inspiration was linked
            itinerary
        }
    }

    /**
     * Start download services corresponding to a specified itinerary [id].
     */
    fun refreshDownloadServices(id: Long, operatorName: String) {
        // refreshDownloadServices runs synchronously and throws IllegalStateException via error()
        // when no download task exists for the id. The offline maps and journal services are then
        // not started either.
        LogUtils.logInfo(this.javaClass, "refreshing starting download services $id")
        if (!startTaskDownloads(downloadTaskManager.findItineraryTask(id))) {
            error("download services were not started")
        }

        // Offline maps and journal sync are started separately from the task-based services.
        serviceStarter.startOfflineMapsDownload(
                id,
                operatorName
        )

        serviceStarter.startItineraryService(
                SyncJournalService::class.java,
                id
        )
    }

    /**
     * Starts the download services of every download type of the [itineraryTask].
     *
     * @param force passed on to every started download service
     *
     * @return True if the services were started
     */
    fun startTaskDownloads(itineraryTask: DownloadItineraryTask?, force: Boolean = false): Boolean {
        // Returns false only when there is no task. A true result does not mean that each service
        // started, since startDownloadService decides for each type.
        when (itineraryTask) {
            null -> LogUtils.logThrowable(Exception("No DownloadItineraryTask"))
            else -> {
                // Every type is requested through getOrCreateTask, so a missing entry is added
                // before its service is considered. The eleven calls run in this fixed order.
                itineraryTask.run {
                    startDownloadService(getOrCreateTask("travel"), itineraryId, force)
                    startDownloadService(getOrCreateTask("destination"), itineraryId, force)
                    startDownloadService(getOrCreateTask("weather"), itineraryId, force)
                    startDownloadService(getOrCreateTask("mapAssets"), itineraryId, force)
                    startDownloadService(getOrCreateTask("brief"), itineraryId, force)
                    startDownloadService(getOrCreateTask("journal"), itineraryId, force)
                    startDownloadService(getOrCreateTask("directory"), itineraryId, force)
                    startDownloadService(getOrCreateTask("vouchers"), itineraryId, force)
                    startDownloadService(getOrCreateTask("activities"), itineraryId, force)
                    startDownloadService(getOrCreateTask("inspiration"), itineraryId, force)
                    startDownloadService(getOrCreateTask("flights"), itineraryId, force)
                }

                return true
            }
        }

        return false
    }

    /**
     * Starts the download service of the task's type unless the task is already running,
     * or was neither requested, failed nor pending.
     */
    fun startDownloadService(itineraryTask: DownloadTask?, itineraryId: Long, force: Boolean) {
        // The running check comes first, so a task that is both running and in progress is never
        // started twice.
        when (itineraryTask) {
            null -> LogUtils.logWarningTag(TAG, "Task is null: $itineraryTask")
            else -> when {
                itineraryTask.isRunning -> LogUtils.logWarningTag(TAG, "already running $itineraryTask")
                // Waiting-for-first-run, failed, not-started and in-progress tasks are started.
                // Any other state is only logged.
                itineraryTask.isWaitingForFirstRun || itineraryTask.isFailed || itineraryTask.isNotStarted || itineraryTask.isInProgress -> {
                    LogUtils.logInfoTag(TAG, "[$itineraryId] starting $itineraryTask")

                    // Unknown types match no branch and start nothing.
                    when (itineraryTask.type) {
                        "inspiration" -> serviceStarter.startInspirationDownload(
                                "inspiration",
                                itineraryId
                        )

                        "travel" -> {
                            // Travel and destination share one service, told apart by the
                            // DOWNLOADER_MODE extra.
                            serviceStarter.startItineraryService(
                                    TravelOrDestinationDownloadService::class.java,
                                    itineraryId, Pair("DOWNLOADER_MODE", "TRAVEL_MODE"),
                                    force
                            )
                        }

                        "destination" -> {
                            serviceStarter.startItineraryService(
                                    TravelOrDestinationDownloadService::class.java,
                                    itineraryId, Pair("DOWNLOADER_MODE", "DESTINATION_MODE"),
                                    force
                            )
                        }

                        "weather" -> serviceStarter.startItineraryService(
                                WeatherService::class.java,
                                itineraryId, null,
                                force
                        )

                        "mapAssets" -> serviceStarter.startItineraryService(
                                MapAssetsDownloadService::class.java,
                                itineraryId, null, force
                        )

                        "journal" -> serviceStarter.startItineraryService(
                                JournalDownloadService::class.java,
                                itineraryId, null, force
                        )

                        "directory" -> serviceStarter.startItineraryService(
                                DirectoryDownloadService::class.java,
                                itineraryId, null,
                                force
                        )

                        "brief" -> serviceStarter.startItineraryService(
                                DailyDownloadService::class.java,
                                itineraryId, null, force
                        )

                        "vouchers" -> serviceStarter.startItineraryService(
                                VouchersDownloadService::class.java,
                                itineraryId, null, force
                        )

                        "activities" -> serviceStarter.startItineraryService(
                                DailyActivitiesDownloadService::class.java,
                                itineraryId, null, force
                        )

                        "flights" -> {
                            // Flights are enqueued as work rather than started as a service, and
                            // force is not passed. Force is also not passed for the inspiration
                            // download.
                            serviceStarter.enqueueFlightMapsWork(itineraryId)
                        }
                    }
                }

                else -> LogUtils.logInfoTag(
                        TAG,
                        "[$itineraryId] not started $itineraryTask"
                )
            }
        }
    }

    /**
     * The progress reset in also runs immediately when this method is called. In updateItinerary
     * that is while the zip list is built, before any update is subscribed.
     */
    fun updateDailyActivities(activitiesList: List<DailyActivitiesResponse>, itineraryId: Long): ObservableSource<*> {
        return dailyActivitiesRepository.updateActivities(activitiesList, itineraryId)
                .toObservable()
                .also {
                    downloadTaskManager.reportProgressReset(itineraryId, "activities")
                }
    }

    /**
     * As with updateDailyActivities, the directory progress is reset at call time, not when the
     * update finishes.
     */
    fun updateDirectories(directories: List<DirectoryResponse>, itineraryId: Long): ObservableSource<*> {
        return directoryRepository.addDirectoriesAsync(directories, itineraryId)
                .toObservable()
                .also {
                    downloadTaskManager.reportProgressReset(itineraryId, "directory")
                }
    }

    /**
     * As with updateDailyActivities, the voucher progress is reset at call time, not when the
     * update finishes.
     */
    fun updateVouchers(
            voucherResponseList: List<VouchersResponse>,
            itineraryId: Long,
    ): ObservableSource<*> {
        return voucherRepository.updateVouchersSingle(
                voucherResponseList,
                itineraryId
        )
                .toObservable()
                .also {
                    downloadTaskManager.reportProgressReset(itineraryId, "vouchers")
                }
    }

    /**
     * Restarts the map assets download unless it is already pending.
     */
    fun restartMapAssetsIfNeeded(itineraryId: Long) {
        // Nothing happens when the itineraryId has no map assets task. A task already in progress
        // is left as it is.
        downloadTaskManager.findTask(itineraryId, "mapAssets")?.run {
            if (!isInProgress) {
                downloadTaskManager.reportProgressReset(itineraryId, "mapAssets")
            }
        }
    }

    /**
     * Deletes rows in the second database only. The nesting links removed are those where this
     * itinerary is the parent, followed by all of its features.
     */
    fun deleteItineraryRecords(itineraryId: Long) {
        galsatiaDatabase.voucherDao.deleteForItinerary(itineraryId)
        galsatiaDatabase.notificationDao.deleteForItinerary(itineraryId)
        galsatiaDatabase.directoryDao.deleteForItinerary(itineraryId)
        galsatiaDatabase.operatorInfoDao.deleteForItinerary(itineraryId)
        galsatiaDatabase.tripDao.deleteForItinerary(itineraryId)

        galsatiaDatabase.photoDao.deleteAll(galsatiaDatabase.photoDao.getNestedItineraries(itineraryId))
        galsatiaDatabase.featureDao.deleteAll(galsatiaDatabase.featureDao.getFeatures(itineraryId))
    }

    /**
     * Deletes all stored data of the itinerary and of its nested itineraries that are not used elsewhere.
     */
    fun clearItineraryData(itineraryId: Long) {
        // The nested list has to be read first because deleteItineraryRecords removes the nesting
        // links it is computed from.
        val itinerariesToDelete: List<Itinerary> = getNestedItinerariesToDelete(itineraryId)
        inspirationObservables.removeInspiration(itineraryId)
        db.deleteItinerary(itineraryId)
        deleteItineraryRecords(itineraryId)
        downloadTaskManager.resetItineraryTask(itineraryId)
        internalFileUtils.deleteTileDirectory(itineraryId)

        // Only one level is handled. The nested itineraries' own rows are deleted without looking
        // at their own nested links.
        if (itinerariesToDelete.isNotEmpty()) {
            itinerariesToDelete.forEach { nestedItinerary ->
                notificationsHelper.cancelItineraryNotifications(nestedItinerary.id)
                notificationsHelper.removeNotifications(nestedItinerary.id)
                inspirationObservables.removeInspiration(nestedItinerary.id)
                db.deleteItinerary(nestedItinerary.id)
                deleteItineraryRecords(nestedItinerary.id)
                downloadTaskManager.resetItineraryTask(nestedItinerary.id)
                internalFileUtils.deleteTileDirectory(nestedItinerary.id)
            }
        }
    }

    /**
     * Same call as restoreLastLoggedItinerary.
     */
    fun openLastLoggedItinerary() = restoreLastLoggedItinerary()

    /**
     * Returns Dismissed when no reference is stored, PreviousInspirationEntry for an inspiration,
     * PreviousItineraryEntry when the itinerary row exists, and Skipped when it is missing or the
     * query throws.
     */
    fun restoreLastLoggedItinerary(): PreviousEntry {
        val entry: PreviousEntry

        with(referenceHistoryService.getLastRefCode()) {
            val lastInspirationLogin = isInspiration
            val lastRefCode = refCode

            // Null or empty means no history. Both the holder and the last-login store are
            // cleared.
            entry = if (lastRefCode.isNullOrEmpty()) {
                itineraryHolder.clearItinerary()
                lastLoggedHolder.clearAll()
                PreviousEntry.Dismissed
            } else {
                // The reference becomes the most recent one and is saved as the last login before
                // it is checked to exist. A Skipped result keeps these changes.
                referenceHistoryService.moveToLastRecent(lastRefCode, lastInspirationLogin)
                lastLoggedHolder.saveLastLogin(lastRefCode, lastInspirationLogin)

                // Inspirations are not looked up in the itinerary table. Only the reference code
                // is returned.
                if (lastInspirationLogin) {
                    PreviousEntry.PreviousInspirationEntry(lastRefCode)
                } else {
                    try {
                        val lastLoggedItinerary = db.itineraryDao.findByRefNumber(lastRefCode)
                        if (lastLoggedItinerary != null) {
                            // The holder gets the stored row directly, and the entry carries its
                            // id.
                            itineraryHolder.setItinerary(lastLoggedItinerary)
                            PreviousEntry.PreviousItineraryEntry(lastLoggedItinerary.id)
                        } else {
                            LogUtils.logThrowable(Exception("Last logged itinerary was null"))
                            itineraryHolder.clearItinerary()
                            PreviousEntry.Skipped
                        }
                    } catch (exception: SQLException) {
                        LogUtils.logThrowable(exception)
                        itineraryHolder.clearItinerary()
                        PreviousEntry.Skipped
                    }
                }
            }
        }
        return entry
    }

    /**
     * Stores wall-clock milliseconds, which getFormattedLastUpdate sends on the next icon request.
     * Within this code it is called only after a successful unzip.
     */
    fun savePoiIconsLastUpdate() {
        poiSharedPreferences.edit()
                .putLong("POI_ICONS_LAST_UPDATE", System.currentTimeMillis())
                .apply()
    }

    /**
     * Unzips the downloaded poi icons [file] into the poi icon directory.
     *
     * @return the [asset] with its local path cleared in case of failure.
     */
    fun savePoiIcons(
            file: File?,
            asset: Asset,
    ): Asset {
        val targetDirectory = File(internalFileUtils.getPoiIconDirectory())
        // The directory is created if missing. The existence check below covers the case where
        // creation failed.
        targetDirectory.mkdirs()
        LogUtils.logInfo(this.javaClass, "Saving poi icons zip to ${targetDirectory.absolutePath}")

        // With a null file or a missing directory nothing is unzipped and the time is not saved,
        // so the next request uses the older time.
        if (targetDirectory.exists() && file != null) {
            try {
                ZipUtils.unzip(file, targetDirectory)
                savePoiIconsLastUpdate()
            } catch (e: IOException) {
                LogUtils.logThrowable(e)
                // On a failed unzip the local path is cleared and saved, so
                // downloadIconsAssetIfNeeded treats the icons as not downloaded next time.
                asset.setLocalPath(null)
                db.assetDao.update(asset)
            }
        }

        return asset
    }

    /**
     * Deletes the stored locations missing from [jsonLocations], then updates the remaining ones
     * and creates the new ones.
     */
    fun updateLocations(
            itinerary: Itinerary,
            jsonLocations: List<LocationResponse>,
    ): Single<List<Location>> {
        // The stored locations are read once, when the method is called. Both phases compare
        // against this snapshot.
        val dbLocations = db.locationDao.getLocations(itinerary.id!!)
        LogUtils.logInfo(this.javaClass, "Updating locations")
        // Phase one removes stored locations whose id is absent from the response, with their
        // document asset and nesting link. toList waits for all of them before phase two begins.
        return Observable.fromIterable(dbLocations)
                .filter { location -> jsonLocations.none { it.id == location.id.toLong() } }
                .flatMap { location ->
                    location.asset?.let { asset ->
                        db.assetDao.refresh(asset)
                        AssetDownloads.delete(db.assetDao, asset)
                        LogUtils.logInfo(this.javaClass, "Deleted $asset")
                    }
                    db.locationDao.delete(location)
                    LogUtils.logInfo(this.javaClass, "Deleted $location")
                    removeNesting(location)
                }
                .toList()
                .flatMap {
                    // Phase two handles every response location. The flags are shared by all inner
                    // results and are read only after toList collects them all.
                    Observable.fromIterable(jsonLocations)
                            .toList()
                            .flatMap { responseLocations ->
                                var assetsChanges = false
                                var offlineMapChanges = false
                                Observable.fromIterable(responseLocations)
                                        .flatMap { locationResponse ->
                                            val locationFromDb = dbLocations.firstOrNull { it.id.toLong() == locationResponse.id }
                                            // A matching stored location is updated in place, and
                                            // its flags decide which downloads restart.
                                            if (locationFromDb != null) {
                                                val newLocation = Location(locationResponse)
                                                updateLocation(newLocation, locationFromDb, locationResponse)
                                                        .map {
                                                            if (it.first) {
                                                                assetsChanges = true
                                                            }
                                                            if (it.second) {
                                                                offlineMapChanges = true
                                                            }
                                                            newLocation
                                                        }
                                            } else {
                                                // A new location always restarts both map assets and
                                                // offline maps.
                                                assetsChanges = true
                                                offlineMapChanges = true
                                                createLocation(itinerary, locationResponse)
                                            }
                                        }
                                        .toList()
                                        .map {
                                            // Restarts run at most once per update, whatever the
                                            // number of locations. For example, one moved location
                                            // with an unchanged document restarts only the offline
                                            // maps.
                                            if (assetsChanges) {
                                                downloadTaskManager.reportProgressReset(itinerary.id, "mapAssets")
                                                LogUtils.logInfo(this.javaClass, "Changes in assets, restarting map assets download.")
                                            }
                                            if (offlineMapChanges) {
                                                serviceStarter.resumeOrStartOfflineMaps(itinerary.id)
                                                LogUtils.logInfo(this.javaClass, "Changes in coordinates, restarting offline maps download.")
                                            }
                                            it
                                        }
                            }
                }
    }

    fun updateLocalNotifications(
            jsonNotifications: List<Notification>,
            itinerary: Itinerary,
            itineraryResponse: ItineraryResponse,
    ): Single<List<Notification>> {
        // Only GPS, TIME and AUTOOPENING notifications are reconciled. Other types are left
        // untouched.
        return galsatiaDatabase.notificationDao.getNotifications(itinerary.id, NotificationType.GPS, NotificationType.TIME, NotificationType.AUTOOPENING)
                .flatMap { dbNotifications ->
                    deleteRemovedNotifications(
                            dbNotifications,
                            jsonNotifications
                    )
                            .map {
                                // Time based notifications are rescheduled when the dates change
                                if (itinerary.startDate != itineraryResponse.startDate || itinerary.endDate != itineraryResponse.endDate) {
                                    // Changed dates delete every TIME and AUTOOPENING
                                    // notification, so saveNotifications writes them all again
                                    // from the response.
                                    galsatiaDatabase.notificationDao.deleteByType(itinerary.id, NotificationType.TIME)
                                    galsatiaDatabase.notificationDao.deleteByType(itinerary.id, NotificationType.AUTOOPENING)
                                }
                                it
                            }
                            .flatMap {
                                // The response list is saved after the deletions, so the stored
                                // notifications end up matching the response.
                                notificationObservables.saveNotifications(jsonNotifications, itinerary)
                            }
                }
    }

    fun deleteRemovedNotifications(
            dbNotifications: List<Notification>,
            jsonNotifications: List<Notification>,
    ): Single<List<Notification>> {
        // Local notifications whose id is absent from the response are deleted and emitted. An
        // empty response list deletes every notification passed in.
        return Observable.fromIterable(dbNotifications)
                .filter { localNotification: Notification ->
                    // Filter local notifications that are not in the json notifications list
                    var isNotInList = true
                    // A linear search for each local notification, stopping at the first id match.
                    for (jsonNotification in jsonNotifications) {
                        if (jsonNotification.id == localNotification.id) {
                            // The notification exists in the json list
                            isNotInList = false
                            break
                        }
                    }
                    isNotInList
                }
                .map { notification: Notification ->
                    // Delete notification from database
                    galsatiaDatabase.notificationDao.deleteNotification(notification)
                    LogUtils.logInfo(this.javaClass, "Deleted notification $notification")
                    notification
                }
                .toList()
    }

    /**
     * Same call as findItineraryById.
     */
    fun findItineraryResult(id: Long) = findItineraryById(id)

    fun findItineraryById(id: Long): Observable<LookupResult> {
        // The query runs on subscription.
        return Observable.fromCallable<LookupResult> {
            db.itineraryDao.queryForId(id)?.let {
                // The second argument is true when the stored row is not root, as in
                // saveOrUpdateItinerary.
                LookupResult.ItineraryResult(it, it.root != true)
            } ?: LookupResult.NotFound(id.toString())
        }
    }

    /**
     * Runs on subscription.
     */
    fun findItineraryByRefNumber(referenceNumber: String): Single<LookupResult> {
        return Single.fromCallable<LookupResult> {
            db.itineraryDao.findByRefNumber(referenceNumber)?.let {
                // A found itinerary is always reported with false. A missing one gives NotFound
                // carrying the reference.
                LookupResult.ItineraryResult(it, false)
            } ?: LookupResult.NotFound(referenceNumber)
        }
    }

    /**
     * Replaces [oldItinerary] with the itinerary or inspiration of [itineraryResponse].
     * Fails with [PasscodeAlreadyLoggedException] when the new itinerary is already stored.
     */
    fun replaceItinerary(itineraryResponse: ItineraryResponse, oldItinerary: Itinerary): Observable<out Pair<LookupResult, Boolean>> {
        // A response without an id keeps the old itinerary and emits false, meaning nothing was
        // replaced.
        return itineraryResponse.id?.toLong()
                ?.let { id ->
                    db.itineraryDao
                            .findById(id)
                            .toObservable()
                            .flatMap { alreadyLoggedItinerary ->
                                if (alreadyLoggedItinerary.value != null) {
                                    // The new itinerary is already stored locally, so nothing is
                                    // saved or deleted.
                                    Observable.error<Pair<LookupResult, Boolean>>(PasscodeAlreadyLoggedException())
                                } else {
                                    (if (itineraryResponse.type != "inspiration") {
                                        // Saved as top-level with no parent. It becomes root, the
                                        // holder loads it and its download services start.
                                        saveNewItinerary(itineraryResponse, null)
                                    } else {
                                        loadInspiration(itineraryResponse).toObservable()
                                    })
                                            .flatMap { result ->
                                                if (result is LookupResult.ItineraryResult) {
                                                    // The old history entry takes the new reference
                                                    // code, and the last login points to the new
                                                    // itinerary or inspiration.
                                                    db.referenceHistoryDao.replace(oldItinerary.refNumber, itineraryResponse.refCode)
                                                    lastLoggedHolder.saveLastLogin(result.itinerary.refNumber, false)
                                                } else if (result is LookupResult.InspirationResult) {
                                                    db.referenceHistoryDao.replace(oldItinerary.refNumber, itineraryResponse.refCode, true)
                                                    lastLoggedHolder.saveLastLogin(result.inspiration.referenceCode, true)
                                                }
                                                // The old itinerary is deleted with isBeingDeleted
                                                // false, so the history entry just moved is not
                                                // removed. The pair reports true once that deletion
                                                // succeeds.
                                                deleteItinerary(oldItinerary.id, oldItinerary.refNumber, false)
                                                        .map { result to true }
                                                        .toObservable()
                                            }
                                }
                            }
                } ?: Observable.just(LookupResult.ItineraryResult(oldItinerary, false) to false)
    }

    fun loadInspiration(itineraryResponse: ItineraryResponse): Single<LookupResult.InspirationResult> {
        // The Itinerary is built in memory only and is never saved here.
        val itinerary = Itinerary(itineraryResponse)
        // Requires a non-null inspiration. createInspiration runs eagerly while the argument for
        // just is evaluated, when loadInspiration is called and before any subscription.
        return Single.just(inspirationObservables.createInspiration(itinerary, itineraryResponse.inspiration!!))
                .flatMap { inspiration ->
                    itinerary.setHasInspiration(true)
                    itinerary.setInspiration(inspiration)
                    Single.just(itinerary)
                }
                .map { LookupResult.InspirationResult(it.inspiration, true) }
    }

    /**
     * Same call as findItineraryByRefNumber.
     */
    fun getItineraryByRefCode(refCode: String) = findItineraryByRefNumber(refCode)

    /**
     * Widens the inspiration result to LookupResult without changing it.
     */
    fun createInspirationItinerary(itineraryResponse: ItineraryResponse): Single<LookupResult> = loadInspiration(itineraryResponse).map<LookupResult> { it }

    companion object {
        /**
         * Tag used with the logInfoTag and logWarningTag calls in this class.
         */
        val TAG: String = ItineraryObservables::class.java.simpleName
    }

    /**
     * Signals in replaceItinerary that the new itinerary is already stored locally.
     */
    class PasscodeAlreadyLoggedException : Exception()
}
