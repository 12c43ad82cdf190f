package galsatia.pgs.com.galsatia.components.repository.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.booking.toBooking
import app.di.ApplicationContext
import app.entity.Notification
import app.home.AutoOpeningData
import app.home.WeatherResult
import app.itinerary.ItineraryTaskManager
import app.itinerary3.isRefreshNeeded
import app.notifications.scheduler.NotificationScheduler
import app.itinerary4.LookupResult
import app.itinerarydata.EditOptions
import app.itinerarydata.ItineraryData
import app.itinerarydata.NestedItineraryInfo
import app.resource.Resource
import app.resource.toResource
import app.services.ServiceLauncher
import app.sync.ClientSyncManager
import app.sync.WeatherLoader
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import io.reactivex.Completable
import io.reactivex.Single
import settingsdata.SettingsData
import stay.TripModelState
import ui.helpers.CarouselItineraryRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Data and actions of the home screen (MainViewModel) and of the settings screen: the current
 * itinerary with everything the home screen shows, its documents, weather, dailies and
 * inspiration, the stay passcode, guest names, the refresh and the broadcast receivers.
 */
@Singleton
class MainRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val itineraryHolder: ItineraryHolder,
    private val itineraryObservables: ItineraryObservables,
    private val api: GalsatiaApiRequest,
    private val firebaseManager: FirebaseManager,
    private val settingsPrefManager: SettingsPrefManager,
    private val defaultSharedPreferencesManager: DefaultSharedPreferencesManager,
    private val downloadTaskManager: ItineraryTaskManager,
    private val clientSyncManager: ClientSyncManager,
    private val weatherLoader: WeatherLoader,
    private val serviceLauncher: ServiceLauncher,
    private val carouselItineraryRepository: CarouselItineraryRepository,
    private val broadcastManager: LocalBroadcastManager,
    private val notificationScheduler: NotificationScheduler
) {

    // ---- broadcasts ----

    fun registerReceivers(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) =
        receivers.forEach { (receiver, filter) -> broadcastManager.registerReceiver(receiver, filter) }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) =
        receivers.forEach { broadcastManager.unregisterReceiver(it) }

    // ---- the current itinerary ----

    /** The current itinerary; fails when none is stored. */
    val itinerary2: Single<Itinerary>
        get() = itineraryHolder.currentItinerary.map { requireNotNull(it) { "No current itinerary" } }

    /** Everything the home screen shows of the current itinerary. */
    val itineraryData: Single<ItineraryData>
        get() = itinerary2.map { itinerary -> buildItineraryData(itinerary) }

    private fun buildItineraryData(itinerary: Itinerary): ItineraryData {
        val booking = galsatiaDatabase.userDataDao().getUserData(itinerary.id)?.toBooking()
        val parent = if (itinerary.isNested) carouselItineraryRepository.getParentItinerary(itinerary.id) else null
        // The row of the parent's location this itinerary is nested in.
        val nesting = parent?.let { galsatiaDatabase.photoDao.getTrips(it.id).firstOrNull { row -> row.nestedItineraryId == itinerary.id } }
        val hasPasscode = !itinerary.passcode.isNullOrEmpty()
        val isStay = itinerary.type == "stay"
        // A stay that requires the guest's details needs a passcode unless it came with the booking.
        val needsPasscode = itinerary.requirePersonalDetails && booking?.passcodeSent != true
        return ItineraryData(
            itinerary = itinerary,
            parent = parent,
            dailies = if (parent != null && nesting != null) db.dailyDao.getByItineraryAndLocation(parent.id, nesting.locationId) else emptyList(),
            booking = booking,
            nestedItinerary = if (parent != null && nesting != null) NestedItineraryInfo(parent.id, nesting.locationId) else null,
            stayState = if (isStay && booking != null) TripModelState(
                passcodeRequired = itinerary.requirePersonalDetails,
                passcodeAvailable = !booking.passcodeSent,
                passcodeEntered = hasPasscode,
                startTime = booking.startMillis,
                endTime = booking.endMillis
            ) else null,
            editOptions = if (isStay && booking != null) EditOptions(needsPasscode, hasPasscode, booking.startDate, booking.endDate) else null,
            hasAnyGpsNotifications = galsatiaDatabase.notificationDao.getNotificationsOfType(itinerary.id, NotificationType.GPS).isNotEmpty()
        )
    }

    /** Whether the current itinerary has days, and the itinerary. */
    val itineraryWithDailiesFlag: Single<Pair<Boolean, Itinerary>>
        get() = itinerary2.map { itinerary -> db.dailyDao.getByItinerary(itinerary.id).isNotEmpty() to itinerary }

    /** The inspiration of the current itinerary, if it has one. */
    val inspirations: Single<Resource<Inspiration>>
        get() = itinerary2.map { itinerary ->
            (itinerary.inspiration?.let { db.inspirationDao.queryForId(it.id) } ?: itinerary.inspiration).toResource()
        }

    /** The auto-opening notification of the current itinerary and what its time depends on. */
    val itineraryStatus: Single<AutoOpeningData>
        get() = itinerary2.map { itinerary ->
            AutoOpeningData(
                galsatiaDatabase.notificationDao.getNotification(itinerary.id, NotificationType.AUTOOPENING),
                itinerary,
                galsatiaDatabase.userDataDao().getUserData(itinerary.id),
                itinerary.inspiration?.title
            )
        }

    /** Weather of the current itinerary's locations; NoData when none is stored or it is too old. */
    val weatherForecast: Single<WeatherResult>
        get() = itinerary2.flatMap { itinerary ->
            val locations = db.locationDao.findShownInWeather(itinerary.id)
            val updated = itinerary.weatherUpdateDate
            if (locations.isEmpty() || updated == null || System.currentTimeMillis() - updated > WEATHER_MAX_AGE_MILLIS) {
                Single.just<WeatherResult>(WeatherResult.NoData)
            } else {
                weatherLoader.getForecasts(locations).map { forecasts ->
                    when (forecasts.size) {
                        0 -> WeatherResult.NoData
                        1 -> WeatherResult.Single(forecasts[0])
                        else -> WeatherResult.Multiple(forecasts, itinerary.temperatureScale)
                    }
                }
            }
        }

    fun getDocuments(itineraryId: Long, category: String): Single<List<Document>> =
        db.documentDao.observeByItineraryAndCategory(itineraryId, category)

    /** Whether the itinerary may download all its attachments, videos too (set at login from the attachments' size). */
    fun isAvailableOffline(itineraryId: Long): Boolean = db.itineraryDao.queryForId(itineraryId)?.rootNested ?: false
    fun isDownloaded(itineraryId: Long) = isAvailableOffline(itineraryId)
    fun isDownloadLimited(itineraryId: Long) = isAvailableOffline(itineraryId)

    fun getBriefDownloadTask(itineraryId: Long): DownloadTask? = downloadTaskManager.findTask(itineraryId, "brief")

    fun askedForBackgroundLocationPermission(): Single<Boolean> =
        Single.fromCallable { defaultSharedPreferencesManager.hasAskedForBackgroundLocation() }

    fun markBackgroundLocationAsked() = defaultSharedPreferencesManager.markAskedForBackgroundLocation()

    /** Background location was granted: the GPS alerts of the current itinerary can be registered. */
    fun onLocationPermissionGranted() = Completable.fromAction { notificationScheduler.registerGpsGeofencesForItinerary(itineraryHolder.orRestoreItineraryId) }
        .subscribeOn(io.reactivex.schedulers.Schedulers.io()) // the permission result arrives on the main thread; Room refuses it
        .subscribe({}, { galsatia.pgs.com.galsatia.utils.logs.LogUtils.logThrowable(it) })

    fun saveNotification(notification: Notification): Completable =
        Completable.fromAction { galsatiaDatabase.notificationDao.updateNotification(notification) }

    /** Clears the stored current itinerary. */
    fun clearSharedPreferences() = itineraryHolder.clear()

    // ---- refresh ----

    /**
     * Starts the refresh of the current itinerary when forced or when the last one is older than
     * the refresh interval; emits whether a refresh was started (the refresh dialog is shown
     * until its ItineraryRefreshEvent arrives).
     */
    fun observeItineraryAlerts(force: Boolean): Single<Boolean> = itinerary2.map { itinerary ->
        itinerary.isRefreshNeeded(force, REFRESH_INTERVAL_MILLIS, System.currentTimeMillis()).also { needed ->
            if (needed) serviceLauncher.startItineraryRefreshByRef(itinerary.refNumber, true)
        }
    }

    /** Re-downloads the current itinerary with its nested itineraries. */
    fun sync(): Completable = itinerary2.flatMapCompletable { itinerary ->
        Completable.fromAction { serviceLauncher.startItineraryRefreshByRef(itinerary.refNumber, true) }
    }

    // ---- stay passcode ----

    /**
     * Logs in with the passcode of the current stay ("<operator>-<passcode>") and replaces the
     * stay with the itinerary (or inspiration) it opens. second is false when nothing changed.
     */
    fun loginWithPasscode(passcode: String): Single<Pair<LookupResult, Boolean>> =
        itinerary2.flatMap { oldItinerary ->
            api.getItinerary("${oldItinerary.operatorCode}-$passcode").firstOrError().flatMap { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    Single.error<Pair<LookupResult, Boolean>>(GalsatiaApiException(response.message(), response.code()))
                } else {
                    itineraryObservables.replaceItinerary(body, oldItinerary)
                        .map { it.first to it.second }
                        .firstOrError()
                }
            }
        }

    fun requestPasscode(formRequest: FormRequest): Completable = api.requestPasscode(formRequest)

    // ---- guest names ----

    /** The guest picked in the clients dialog becomes the itinerary's client. */
    fun updateName(itineraryId: Long, clientName: String): Completable = db.itineraryDao.renameClient(itineraryId, clientName)
        .andThen(itineraryHolder.refreshAsync()) // other screens (Settings) read the pick from the holder

    /** Gives the guest (clientName) a friendly name, on the server and locally. */
    fun updateClientName(clientName: String, friendlyName: String, refNumber: String, itineraryId: Long): Completable =
        clientSyncManager.renameClient(clientName, friendlyName, refNumber, itineraryId)

    /** Same as updateClientName (settings screen). */
    fun createItinerary(clientName: String, friendlyName: String, refNumber: String, itineraryId: Long): Completable =
        updateClientName(clientName, friendlyName, refNumber, itineraryId)

    // ---- texts, analytics, settings ----

    /** The app string named textKey, or null when there is none. */
    fun getLocalizedString(textKey: String?): String? = textKey
        ?.let { context.resources.getIdentifier(it, "string", context.packageName) }
        ?.takeIf { it != 0 }
        ?.let { context.getString(it) }

    fun sendAnalyticsEvent(categoryId: Int, actionId: Int, label: (Itinerary) -> String? = { null }) =
        firebaseManager.sendAnalyticsEvent(categoryId, actionId, { itinerary -> itinerary?.let(label) })

    fun sendAnalyticsEventWithLabel(categoryId: Int, actionId: Int, label: String? = null) =
        firebaseManager.sendAnalyticsEvent(categoryId, actionId, { label })

    /** Settings screen: the current itinerary's data and whether notifications are enabled. */
    fun loadNotificationStatus(): Single<SettingsData> = itineraryData.map { data ->
        SettingsData(switchChecked = settingsPrefManager.areNotificationsEnabled(), itineraryData = data)
    }

    /** Turns the trip notifications on or off. */
    fun setLocationPermission(enabled: Boolean) = settingsPrefManager.setNotificationsEnabled(enabled)

    companion object {
        private val REFRESH_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1).toInt()
        private val WEATHER_MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(5)
    }
}
