package galsatia.pgs.com.galsatia.components.repository

import android.content.SharedPreferences
import app.background.LastLoginStore
import app.itinerary3.AppIdentity
import app.itinerary3.ClockProvider
import app.itinerary4.DateFormats
import app.itinerary4.FeaturesSection
import app.itinerary4.SwitchData
import app.itinerary4.formatTimestamp
import app.model.hotel.HotelInfo
import app.poi.PoisData
import app.resource.Resource
import app.resource.toResource
import app.storage.MapFilePaths
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.model.Feature
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.features.maps.model.MapPointsData
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.features.summary.SummaryDay
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import galsatia.pgs.com.galsatia.utils.DistanceUnit
import galsatia.pgs.com.galsatia.utils.TimeMath
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDCancelRequestBody
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDRequestBody
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessage
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageData
import galsatia.pgs.com.galsatia.components.network.model.messaging.toChatMessage
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import javax.inject.Named
import app.di.PreferenceNames
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import poi.PoiDetail
import trips.TripModel
import ui.helpers.CarouselItineraryRepository
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Data of the current itinerary for the feature screens: labels, assets, menu, carousel, POI and
 * map settings, trip history, trip switching, onboarding flags and analytics.
 * The constructor order is the one GalsatiaRepositoryFactory passes.
 */
@Singleton
class GalsatiaRepository @Inject constructor(
    private val db: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val itineraryHolder: ItineraryHolder,
    private val lastLoginStore: LastLoginStore,
    private val firebaseManager: FirebaseManager,
    private val settingsPrefManager: SettingsPrefManager,
    @Named(PreferenceNames.DEVICE) private val sharedPreferences: SharedPreferences,
    private val defaultSharedPreferencesManager: DefaultSharedPreferencesManager,
    private val mapFilePaths: MapFilePaths,
    private val messagingApi: MessagingApi,
    private val galsatiaApiRequest: GalsatiaApiRequest,
    private val appIdentity: AppIdentity,
    private val clockProvider: ClockProvider,
    private val referenceHistoryService: ReferenceHistoryService,
    private val carouselItineraryRepository: CarouselItineraryRepository
) {

    private val currentItineraryId: Long get() = itineraryHolder.orRestoreItineraryId

    /** The current itinerary; fails when none is stored. */
    val currentItineraryObservable: Single<Itinerary>
        get() = itineraryHolder.currentItinerary.map { requireNotNull(it) { "No current itinerary" } }

    // ---- onboarding of the home screen (bits kept by DefaultSharedPreferencesManager) ----

    /** Moves the onboarding one step on at each start of the home screen. */
    fun initialize() = defaultSharedPreferencesManager.updateOnboardingBits()

    /** True while the onboarding has not been completed. */
    fun isTutorialShown(): Boolean = defaultSharedPreferencesManager.isOnboardingIncomplete()

    /** True when the onboarding overlay is due on this start. */
    fun isFirstLaunch(): Boolean = defaultSharedPreferencesManager.isOnboardingStepPending()

    /** Ends the onboarding. */
    fun clearSession() = defaultSharedPreferencesManager.markOnboardingComplete()

    /** The user scrolled the bottom menu: the second onboarding step is done. */
    fun clearDoNotDisturbCache() = defaultSharedPreferencesManager.markOnboardingStep2()

    // ---- analytics ----

    fun sendAnalyticsEvent(categoryId: Int, actionId: Int, label: (Itinerary) -> String? = { null }, value: Long? = null) =
        firebaseManager.sendAnalyticsEvent(categoryId, actionId, { itinerary -> itinerary?.let(label) }, value)

    /** Analytics event whose label may be computed without an itinerary. */
    fun skip(categoryId: Int, actionId: Int, label: (Itinerary?) -> String? = { null }) =
        firebaseManager.sendAnalyticsEvent(categoryId, actionId, label)

    /** Tags crash reports with the reference of the itinerary just loaded. */
    fun clearRefNumber(refNumber: String) = firebaseManager.setCrashlyticsRefCode(refNumber)

    // ---- push registration ----

    /** Registers this device's push token for the itinerary. */
    fun sendFirebaseToken(refNumber: String, locale: String?, passcode: String?): Completable =
        Single.fromCallable { db.itineraryDao.findByRefNumber(refNumber).toResource() }
            .flatMapCompletable { itinerary ->
                LogUtils.logInfo(javaClass, "Registering push token for $refNumber ($locale, passcode ${!passcode.isNullOrEmpty()})")
                firebaseManager.registerFcmToken(refNumber, sharedPreferences.getString("TOKEN", null), itinerary.data?.loginId)
                    .ignoreElements()
            }

    /** Registers the device for the pushes of an inspiration. */
    fun sendFirebaseNotification(refCode: String, topic: String?, token: String): Completable =
        Single.fromCallable { db.inspirationDao.findByReferenceCode(refCode).toResource() }
            .flatMapCompletable { inspiration ->
                val value = inspiration.data ?: return@flatMapCompletable Completable.complete()
                LogUtils.logInfo(javaClass, "Registering inspiration $refCode for topic $topic")
                firebaseManager.registerDeviceInspiration(value, token, TimeZone.getDefault().id).ignoreElements()
            }

    // ---- itineraries ----

    /** The itinerary last logged in, if it is still stored. */
    fun getLastItinerary(): Single<Resource<Itinerary>> = Single.fromCallable {
        lastLoginStore.lastLoggedRefCode?.let { db.itineraryDao.findByRefNumber(it) }.toResource()
    }

    /**
     * Makes itineraryId the current itinerary and emits its id. parentLocationId is the location
     * of the parent trip the itinerary was opened from (nested trips); saveAsRecent puts it on top
     * of the trip history and makes it the last login.
     */
    fun switchItinerary(itineraryId: Long, parentLocationId: Long?, saveAsRecent: Boolean): Single<Long> =
        itineraryHolder.switchItinerary(itineraryId).map { found ->
            val itinerary = requireNotNull(found) { "Itinerary $itineraryId not found" }
            LogUtils.logInfo(javaClass, "Switched to ${itinerary.refNumber} from location $parentLocationId")
            if (saveAsRecent) {
                referenceHistoryService.moveToLastRecent(itinerary.refNumber, true)
                lastLoginStore.saveLastLogin(itinerary.refNumber, false)
            }
            firebaseManager.setCrashlyticsRefCode(itinerary.refNumber)
            itinerary.id
        }

    /**
     * Opens the saved trip refCode: an itinerary becomes the current itinerary, an inspiration the
     * last login. isNested/nestingConfiguration tell a nested trip and its parent (for the log; the
     * stored itinerary knows its parent).
     */
    fun switchToTrip(refCode: String, isNested: Boolean, nestingConfiguration: Long?): Single<SwitchData> =
        Single.fromCallable { db.itineraryDao.findByRefNumber(refCode).toResource() }.flatMap { found ->
            val itinerary = found.data
            LogUtils.logInfo(javaClass, "Opening trip $refCode (nested: $isNested, parent: $nestingConfiguration)")
            if (itinerary != null) {
                switchItinerary(itinerary.id, null, true).map { id -> SwitchData(id, refCode, false) }
            } else {
                Single.fromCallable {
                    requireNotNull(db.inspirationDao.findByReferenceCode(refCode)) { "No trip $refCode" }
                    referenceHistoryService.moveToLastRecent(refCode, true)
                    lastLoginStore.saveLastLogin(refCode, true)
                    SwitchData(-1L, refCode, true)
                }
            }
        }

    fun skip(refCode: String, isNested: Boolean, nestingConfiguration: Long?) = switchToTrip(refCode, isNested, nestingConfiguration)

    /** Saved trips, most recent first; the current one is flagged. */
    fun loadReferenceHistory(): Single<List<TripModel>> = Single.fromCallable {
        // The holder loads its itinerary lazily: until then only its id tells the current trip.
        val current = itineraryHolder.currentRefNumber ?: db.itineraryDao.queryForId(itineraryHolder.orRestoreItineraryId)?.refNumber
        db.referenceHistoryDao.getReferenceHistory().mapNotNull { history ->
            if (history.isInspiration) {
                db.inspirationDao.findByReferenceCode(history.refCode)?.let { inspiration ->
                    TripModel(inspiration.id, history.refCode, null, inspiration.title.orEmpty(), true, history.refCode == current, null)
                }
            } else {
                db.itineraryDao.findByRefNumber(history.refCode)?.let { itinerary -> toTripModel(itinerary, current) }
            }
        }
    }

    /** The three most recent saved trips other than the current one (drawer list). */
    fun loadMenuItemsLimited(): Single<List<TripModel>> =
        loadReferenceHistory().map { trips -> trips.filter { !it.isCurrent }.take(RECENT_TRIPS_LIMIT) }

    private fun toTripModel(itinerary: Itinerary, currentRef: String?) = TripModel(
        itinerary.id,
        itinerary.refNumber,
        itinerary.startDate?.let { formatTimestamp(DateFormats.longDateFormat, it * 1000, itinerary.timeZone) },
        itinerary.displayName.orEmpty(),
        false,
        itinerary.refNumber == currentRef,
        if (itinerary.isNested) carouselItineraryRepository.getParentItinerary(itinerary.id)?.id else null
    )

    /** The itinerary's menu buttons, and whether its conversation already has messages. */
    fun getMenuButtons(itineraryId: Long): Single<Pair<List<MenuButton>, Boolean>> =
        db.menuButtonDao.observeButtonsByItinerary(itineraryId).map { buttons ->
            buttons to galsatiaDatabase.messageDao.getMessagesForItinerary(itineraryId).isNotEmpty()
        }

    fun loadCarousel(itinerary: Itinerary): Single<List<CarouselItinerary>> =
        carouselItineraryRepository.loadCarouselItineraries(itinerary)

    fun observeUnreadCount(): Flowable<Int> = galsatiaDatabase.messageDao.observeUnreadCount(currentItineraryId)

    // ---- labels, assets, pictures ----

    /** The itinerary's own title for a screen, if it has one. */
    fun loadScreenForItinerary(screen: Screen): Single<Resource<String>> =
        Single.fromCallable { db.screenLabelDao.findByItineraryAndScreen(currentItineraryId, screen) }

    fun loadAsset(assetId: Long): Single<Asset> = db.assetDao.observeById(assetId.toInt())

    fun loadBackgroundAsset(itineraryId: Long): Single<Resource<Asset>> =
        db.assetDao.observeOptionalByType(itineraryId, BACKGROUND_IMAGE)

    fun loadBackground(itineraryId: Long): Single<Resource<Asset>> = loadBackgroundAsset(itineraryId)

    /** Downloaded day pictures of the current itinerary, in day order. */
    fun loadDailyPicturesFromCurrent(): Single<List<GalleryPicture>> = Single.fromCallable { dailyPictures(currentItineraryId) }

    private fun dailyPictures(itineraryId: Long): List<GalleryPicture> =
        db.dailyDao.queryOrderedByItinerary(itineraryId).mapNotNull { daily ->
            daily.dailyPhoto?.let { db.assetDao.queryForId(it.id) }?.localPath
                ?.takeIf { it.isNotEmpty() }
                ?.let { GalleryPicture(daily.headline, it) }
        }

    /** Summary days of the current itinerary and whether the day numbers are hidden. */
    fun observeMessagesState(): Single<Pair<List<SummaryDay>, Boolean>> =
        currentItineraryObservable.map { itinerary ->
            val days = db.dailyDao.queryOrderedByItinerary(itinerary.id).map { daily ->
                // Same text as the daily screen's date, which DailyActivity matches the tapped day by.
                val date = itinerary.startDate?.let { TimeMath.getDayForDaily(daily.day, it, itinerary.timeZone) }
                SummaryDay(daily.day, date.orEmpty(), daily.headline)
            }
            days to itinerary.hideDays
        }

    // ---- hotel information and features ----

    fun loadOperatorInfo(): Single<HotelInfo> = Single.fromCallable {
        val itineraryId = currentItineraryId
        val info = galsatiaDatabase.operatorInfoDao.getByItineraryId(itineraryId)
        val nesting = galsatiaDatabase.photoDao.getTrips(itineraryId).firstOrNull { it.nestedItineraryId == itineraryId }
            ?: carouselItineraryRepository.getParentItinerary(itineraryId)?.let { parent ->
                galsatiaDatabase.photoDao.getTrips(parent.id).firstOrNull { it.nestedItineraryId == itineraryId }
            }
        HotelInfo(
            itineraryId = itineraryId,
            logoImagePath = db.assetDao.getFirstLocal(itineraryId, LOGO_IMAGE)?.localPath,
            locationId = nesting?.locationId?.toInt(),
            intro = info?.intro,
            address = info?.address,
            phoneNumber = info?.phoneNumber,
            email = info?.email,
            website = info?.website,
            facebookUrl = info?.facebookUrl,
            twitterUrl = info?.twitterUrl,
            instagramUrl = info?.instagramUrl,
            features = loadFeatures(itineraryId),
            nestedFullDescription = nesting?.longDescription
        )
    }

    private fun loadFeatures(itineraryId: Long): List<Feature> =
        galsatiaDatabase.featureDao.getItemsForTrip(itineraryId).map { feature ->
            Feature(mapFilePaths.getPoiIconPath(feature.iconId), feature.name, feature.isFeatured)
        }

    /** Features of the itinerary grouped under their section titles. */
    fun loadFeaturesAsync(itineraryId: Long): Single<List<FeaturesSection>> = Single.fromCallable {
        galsatiaDatabase.featureDao.getItemsForTrip(itineraryId)
            .groupBy { it.groupName }
            .map { (title, features) ->
                FeaturesSection(title, features.map { Feature(mapFilePaths.getPoiIconPath(it.iconId), it.name, it.isFeatured) })
            }
    }

    // ---- POIs, map and POI list settings ----

    private fun poisWithAssets(itineraryId: Long): List<PoiDetail> =
        db.poiItineraryDao.getByItineraryId(itineraryId).map { it.poi }.map { poi ->
            PoiDetail(poi, db.assetDao.getByPoiId(poi.id), mapFilePaths.getPoiIconPath(poi.iconId ?: -1))
        }

    /** POIs, locations and the POI list settings of an itinerary. */
    fun loadItineraryDetail(itineraryId: Long): Single<PoisData> =
        Singles.zip(
            settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId),
            settingsPrefManager.getSelectedLocationId(itineraryId),
            settingsPrefManager.getPoiListDistanceUnit(itineraryId)
        ) { iconIds, locationId, unit ->
            val itinerary = db.itineraryDao.queryForId(itineraryId)
            PoisData(
                poisWithAssets(itineraryId),
                db.locationDao.findByItineraryOrdered(itineraryId, true),
                itinerary?.let { db.dailyDao.getCurrentDaily(it)?.location?.id?.toInt() },
                iconIds.data,
                locationId.takeIf { it != -1 },
                unit
            )
        }

    /**
     * Map content of an itinerary: POIs, the locations shown in maps (only locationId's when the
     * map was opened for one location) with their nested trips, the enabled POI icons and the
     * point distances are measured from.
     */
    fun loadPoisAndLocations(itineraryId: Long, locationId: Long?): Single<MapPointsData> =
        Singles.zip(
            settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId),
            settingsPrefManager.getLocationToSortBy(itineraryId)
        ) { iconIds, sortLocation ->
            val nestings = galsatiaDatabase.photoDao.getTrips(itineraryId)
            val locations = db.locationDao.findShownInMaps(itineraryId)
                .let { all -> locationId?.let { id -> all.filter { it.id.toLong() == id }.ifEmpty { all } } ?: all }
                .map { location ->
                    val nesting = nestings.firstOrNull { it.locationId == location.id.toLong() }
                    MapDetailItem.LocationItem(location, nesting?.let { row ->
                        NestedItinerary(
                            row.nestedItineraryId,
                            row.shortDescription,
                            row.longDescription,
                            dailyPictures(row.nestedItineraryId),
                            loadFeatures(row.nestedItineraryId)
                        )
                    })
                }
            MapPointsData(poisWithAssets(itineraryId), locations, iconIds.data, sortLocation.data)
        }

    /** Map options: first whether labels are shown, second whether the satellite layer is on. */
    fun observeSatelliteSettings(hasPoiIconsScroller: Boolean): Single<Pair<Boolean, Boolean>> =
        Singles.zip(settingsPrefManager.isShowLabelsOnMapsEnabled(), settingsPrefManager.isSatelliteOnMapsEnabled()) { labels, satellite ->
            // Without the POI icon scroller there is no other way to tell the POIs apart.
            (labels || !hasPoiIconsScroller) to satellite
        }

    /** Shows or hides the labels on the map. */
    fun setLabelsEnabled(enabled: Boolean): Completable = settingsPrefManager.setShowLabelsOnMapsState(enabled)

    /** Turns the satellite layer of the map on or off. */
    fun setSatelliteEnabled(enabled: Boolean): Completable = settingsPrefManager.setSatelliteOnMapsState(enabled)

    fun loadSettingsFlags(itineraryId: Long): Single<Resource<List<Int>>> =
        settingsPrefManager.getSelectedPoiIconIdsForItinerary(itineraryId)

    fun setEnabledPoiIds(itineraryId: Long, poiIconIds: List<Int>): Completable =
        settingsPrefManager.saveSelectedPoiIconIdsForItinerary(itineraryId, poiIconIds)

    fun setDistanceUnit(itineraryId: Long, unit: DistanceUnit): Completable =
        settingsPrefManager.savePoiListDistanceUnit(itineraryId, unit)

    /** The point POI distances are measured from (none: the user's position). */
    fun setHomeLocation(itineraryId: Long, latLng: Resource<LatLng>): Completable =
        settingsPrefManager.saveLocationToSortBy(itineraryId, latLng)

    /** The location the POI list is sorted by (0: the user's position). */
    fun setDisplayMode(itineraryId: Long, locationId: Int): Completable =
        settingsPrefManager.saveSelectedLocationId(itineraryId, locationId)

    // ---- do not disturb (hotel stays) ----

    /** The last push token of this device ("" when none yet). */
    private val deviceToken: String get() = sharedPreferences.getString("TOKEN", null).orEmpty()

    /** The do-not-disturb period of the current itinerary while it lasts (times in seconds). */
    fun observeDoNotDisturb(nowSeconds: Long): Flowable<DoNotDisturbData> =
        galsatiaDatabase.doNotDisturbDao.findById(currentItineraryId)
            .filter { dnd -> (if (dnd.validUntil > 0) dnd.validUntil else dnd.requestedAt + dnd.time) > nowSeconds }

    /** Asks the hotel not to disturb the guest for the given seconds from requestedAt (seconds). */
    fun requestDoNotDisturb(requestedAt: Long, seconds: Int, roomNumber: String): Single<DoNotDisturbData> =
        currentItineraryObservable.flatMap { itinerary ->
            // Waiting (validUntil -1) until the hotel confirms by push.
            val dnd = DoNotDisturbData(requestedAt, seconds, itinerary.refNumber, roomNumber, deviceToken, itineraryId = itinerary.id)
            galsatiaApiRequest.doNotDisturb(itinerary.refNumber, DNDRequestBody(dnd.bookingName, dnd.deviceToken, requestedAt, seconds, roomNumber))
                .andThen(Single.fromCallable { galsatiaDatabase.doNotDisturbDao.save(dnd); dnd })
        }

    /** Cancels the do-not-disturb period of the current itinerary that started at requestedAt. */
    fun cancelDoNotDisturbForCurrent(requestedAt: Long): Completable =
        currentItineraryObservable.flatMapCompletable { itinerary ->
            galsatiaApiRequest.cancelDoNotDisturb(itinerary.refNumber, DNDCancelRequestBody(itinerary.refNumber, deviceToken, requestedAt))
                .andThen(Completable.fromAction { galsatiaDatabase.doNotDisturbDao.deleteById(itinerary.id) })
        }

    // ---- chat with the operator ----

    /**
     * Path of the itinerary's conversation: operator and reference (the two halves of the ref),
     * the app and this device's registration.
     */
    private fun conversationOf(itinerary: Itinerary): List<String> = listOf(
        itinerary.refNumber.substringBefore('-'),
        itinerary.refNumber.substringAfter('-'),
        appIdentity.packageName,
        itinerary.loginId ?: deviceToken
    )

    /** Fetches the operator's messages since the last sync and stores the new ones. */
    fun syncMessages(itineraryId: Long): Completable =
        Single.fromCallable { requireNotNull(db.itineraryDao.queryForId(itineraryId)) { "Itinerary $itineraryId not found" } }
            .flatMapCompletable { itinerary ->
                val (operator, reference, appId, notificationId) = conversationOf(itinerary)
                defaultSharedPreferencesManager.getMessagesSyncTimestamp(itineraryId).flatMapCompletable { since ->
                    val syncedAt = clockProvider.currentTime()
                    messagingApi.getMessages(operator, reference, appId, notificationId, since.data?.takeIf { it > 0 })
                        .firstOrError()
                        .flatMapCompletable { response ->
                            val body = response.body()
                            if (!response.isSuccessful || body == null) {
                                Completable.error(GalsatiaApiException(response.message(), response.code()))
                            } else {
                                galsatiaDatabase.messageDao
                                    .createMissingMessages(itineraryId, body.messages.map { it.toChatMessage(itineraryId) })
                                    .ignoreElement()
                                    .andThen(defaultSharedPreferencesManager.saveMessagesSyncTimestamp(itineraryId, syncedAt))
                            }
                        }
                }
            }

    /** Sends a message to the operator and stores it as sent. */
    fun sendMessage(itineraryId: Long, text: String): Completable =
        Single.fromCallable { requireNotNull(db.itineraryDao.queryForId(itineraryId)) { "Itinerary $itineraryId not found" } }
            .flatMapCompletable { itinerary ->
                val (operator, reference, appId, notificationId) = conversationOf(itinerary)
                messagingApi.postMessage(operator, reference, appId, notificationId, PostMessageData(PostMessage(text)))
                    .firstOrError()
                    .flatMapCompletable { response ->
                        val body = response.body()
                        if (!response.isSuccessful || body == null) {
                            Completable.error(GalsatiaApiException(response.message(), response.code()))
                        } else {
                            galsatiaDatabase.messageDao.sendMessage(body.id, itineraryId, text, body.timestamp)
                        }
                    }
            }

    companion object {
        const val BACKGROUND_IMAGE = "ITINERARY_BACKGROUND_IMAGE"
        const val LOGO_IMAGE = "ITINERARY_LOGO_IMAGE"
        private const val RECENT_TRIPS_LIMIT = 3
    }
}
