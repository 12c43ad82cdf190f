/*
 * Logs a user in by reference code and manages the user's form data around the held itinerary.
 * Login fetches the itinerary and its attachment size in parallel, unwraps both responses, then
 * decides whether the id belongs to an itinerary or an inspiration. It stores or creates the local
 * record, then records the last login, the recent-reference history and an analytics event. Form
 * flows save the user row, clear and reschedule notifications, and register the FCM token in
 * sequence. Most public flows start from itineraryHolder.getItinerary(), so they only emit once an
 * itinerary is held.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.background.LastLoginStore
import app.entity.DbUserData
import app.itinerary4.DateFormats
import app.itinerary4.LookupResult
import app.itinerary4.SettingsFlowData
import app.itinerary4.toCreateRequest
import app.itinerary4.toFormRequest
import app.notifications.scheduler.NotificationScheduler
import app.sync.PreviousEntry
import app.booking.Booking
import com.appex.oliverstravels.R
import injection.FormData
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import app.resource.Resource
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.com.galsatia.components.database.dao.UserDataDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.AttachmentSizeResponse
import galsatia.pgs.com.galsatia.components.network.model.FormDetailsChangesRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.NewDetailsRequest
import galsatia.pgs.com.galsatia.components.network.model.OldDetailsRequest
import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.InspirationManager
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables

/**
 * Holds no mutable state of its own, so the single instance only shares its injected collaborators
 * between calls.
 */
@Singleton
class LoginManager @Inject constructor(
    private val database: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val loginApi: LoginApi,
    private val itineraryObservables: ItineraryObservables,
    private val inspirationObservables: InspirationManager,
    private val itineraryHolder: ItineraryHolder,
    private val lastLoggedHolder: LastLoginStore,
    private val referenceHistoryService: ReferenceHistoryService,
    private val notificationsHelper: NotificationScheduler,
    private val firebaseManager: FirebaseManager
) {

    /**
     * Looks up the stored row for the same itineraryId and deletes it if present before inserting,
     * so the returned Long comes from userDao.insert on the new row.
     */
    fun saveNewUser(newUserData: DbUserData): Single<Long> {
        val userDataDao = galsatiaDatabase.userDataDao()
        return userDataDao.observeUserData(newUserData.itineraryId)
            .flatMap { deleteUserDataLater(userDataDao, it) }
            .flatMap { insertUserData(userDataDao, newUserData, it) }
    }

    /**
     * The callers in this class pass label lambdas that ignore their Itinerary argument and return
     * values captured from the login result.
     */
    fun trackLoginEvent(category: Int, action: Int, label: (Itinerary) -> String) {
        firebaseManager.sendLabelledAnalyticsEvent(category, action, label)
    }

    /**
     * Pipeline: fetch both responses, resolve the lookup result, persist it, then apply login side
     * effects.
     */
    fun login(referenceNumber: String): Observable<LookupResult> = startLoginRequest(referenceNumber)
        .flatMap { pair -> resolveLoginFlow(referenceNumber, pair) }

    /**
     * zip fails as soon as either request fails. retry(1, ::isSocketTimeout) resubscribes the
     * zipped pair once, only for SocketTimeoutException, and any other error passes straight
     * through.
     */
    private fun startLoginRequest(referenceCode: String): Observable<Pair<ItineraryResponse, AttachmentSizeResponse>> =
        Observables.zip(
            loginApi.getItinerary(referenceCode),
            loginApi.getAttachmentsSizeWithDefaults(referenceCode)
        )
            // one more attempt when the request timed out
            .retry(1, ::isSocketTimeout)
            .flatMap { unwrapResponses(it) }

    private fun resolveLoginFlow(
        referenceNumber: String,
        responses: Pair<ItineraryResponse, AttachmentSizeResponse>
    ): Observable<LookupResult> {
        val itineraryResponse = responses.first
        val attachmentSizeResponse = responses.second
        // A response without an id ends the flow with NotFound for the typed reference, skipping
        // all persistence and tracking.
        val itineraryId = itineraryResponse.id ?: return Observable.just(LookupResult.NotFound(referenceNumber))
        return itineraryObservables.findItineraryResult(itineraryId)
            .flatMap { fetchInspirationUnlessItinerary(itineraryId, it) }
            .flatMap { saveLoginResult(itineraryResponse, attachmentSizeResponse, it) }
            .map { handleLoginResult(it) }
    }

    /**
     * An ItineraryResult is kept as is. Any other result triggers an inspiration lookup with the
     * same id, which may itself return NotFound.
     */
    private fun fetchInspirationUnlessItinerary(
        itineraryId: Long,
        result: LookupResult
    ): Observable<LookupResult> = if (result is LookupResult.ItineraryResult) {
        Observable.just(result)
    } else {
        inspirationObservables.getInspirationById(itineraryId)
    }

    /**
     * NotFound with type "inspiration" creates an inspiration itinerary. Any other NotFound and
     * every ItineraryResult go through findOrSaveItinerary, whose third argument is true only when
     * attachments stay within the limit; the limit variant is chosen by type == "stay". For
     * example, a "stay" whose attachments exceed that limit passes false. InspirationResult is
     * returned unchanged.
     */
    private fun saveLoginResult(
        itineraryResponse: ItineraryResponse,
        attachmentSizeResponse: AttachmentSizeResponse,
        result: LookupResult
    ): Observable<LookupResult> = if (result is LookupResult.NotFound) {
        if (itineraryResponse.type == "inspiration") {
            itineraryObservables.createInspirationItinerary(itineraryResponse).toObservable()
        } else {
            itineraryObservables.findOrSaveItinerary(
                itineraryResponse,
                null,
                !attachmentSizeResponse.exceedsSizeLimit(itineraryResponse.type == "stay")
            )
        }
    } else if (result is LookupResult.ItineraryResult) {
        itineraryObservables.findOrSaveItinerary(
            itineraryResponse,
            null,
            !attachmentSizeResponse.exceedsSizeLimit(itineraryResponse.type == "stay")
        )
    } else {
        Observable.just(result)
    }

    /**
     * Only the two found cases get side effects. NotFound or other results pass through untouched.
     */
    private fun handleLoginResult(result: LookupResult): LookupResult = when (result) {
        is LookupResult.ItineraryResult -> handleItineraryResult(result)
        is LookupResult.InspirationResult -> handleInspirationResult(result)
        else -> result
    }

    /**
     * apply returns the same result object after the side effects. The inspiration is saved on
     * every login, while the analytics event fires only when newlyLogged is set.
     */
    private fun handleInspirationResult(result: LookupResult.InspirationResult): LookupResult.InspirationResult =
        result.apply {
            val referenceCode = inspiration.referenceCode
            saveInspiration(inspiration)
            if (newlyLogged) trackLoginEvent(
                R.string.ga_event_category_login,
                R.string.ga_event_action_inspiration_login,
                { referenceCode }
            )
            referenceHistoryService.moveToLastRecent(referenceCode, true)
            // The true flag marks this last login as an inspiration; handleItineraryResult passes
            // false.
            lastLoggedHolder.saveLastLogin(referenceCode, true)
        }

    /**
     * Records the last login and the recent history on every login, and tracks only a newly logged
     * itinerary, labelled with its name.
     */
    private fun handleItineraryResult(result: LookupResult.ItineraryResult): LookupResult.ItineraryResult =
        result.apply {
            lastLoggedHolder.saveLastLogin(itinerary.refNumber, false)
            referenceHistoryService.moveToLastRecent(itinerary.refNumber, false)
            if (newlyLogged) trackLoginEvent(
                R.string.ga_event_category_login,
                R.string.ga_event_action_itinerary_login,
                { itinerary.name }
            )
        }

    private fun saveInspiration(inspiration: Inspiration) {
        // Set before the write so the stored row is active.
        inspiration.setActive(true)
        database.getInspirationDao().createOrUpdate(inspiration)
    }

    /**
     * Reloads the held itinerary by id and reference first; the emitted PreviousEntry comes from
     * openLastLoggedItinerary, called after the reload emits.
     */
    fun observeItineraryChanges(): Single<PreviousEntry> = itineraryHolder.getItinerary()
        .flatMap { observeItinerary(it) }
        .map { observeRemovedItineraries(it) }

    fun saveFormData(formData: FormData, sendPush: Boolean): Completable = itineraryHolder.getItinerary()
        .flatMapCompletable { saveFormAndSync(formData, sendPush, it) }

    /**
     * The reference must contain a dash. The part after the first "-" goes into the old details,
     * and the part before it becomes the third field; for example, "AB-123" gives "123" and "AB".
     * Without a dash, substring(0, -1) throws. Null dates stay null, and other dates are printed
     * with shortDateFormat.
     */
    fun updateUserDetails(referenceNumber: String, oldData: FormData, newData: FormData): Completable =
        loginApi.userDetailsChanges(
            referenceNumber,
            FormDetailsChangesRequest(
                OldDetailsRequest(
                    referenceNumber.substring(referenceNumber.indexOf("-") + 1),
                    oldData.name,
                    oldData.email,
                    oldData.startDate?.let { DateFormats.shortDateFormat.print(it) },
                    oldData.endDate?.let { DateFormats.shortDateFormat.print(it) }
                ),
                NewDetailsRequest(
                    newData.name,
                    newData.email,
                    newData.startDate?.let { DateFormats.shortDateFormat.print(it) },
                    newData.endDate?.let { DateFormats.shortDateFormat.print(it) }
                ),
                referenceNumber.substring(0, referenceNumber.indexOf("-"))
            )
        )

    fun confirmUserDownload(referenceNumber: String, formData: FormData): Completable {
        return loginApi.userDownloadConfirmation(referenceNumber, formData.toFormRequest())
    }

    /**
     * Non-successful responses and null bodies surface as GalsatiaApiException through the
     * Single's error.
     */
    fun getOperatorType(operatorCode: String): Single<OperatorTypeResponse> {
        return loginApi.getOperatorType(operatorCode).map { unwrapOperatorType(it) }
    }

    /**
     * Builds the settings data for whichever itinerary the holder currently has.
     */
    fun loadLocalItinerary(): Single<SettingsFlowData> = itineraryHolder.getItinerary()
        .flatMap { loadItineraryWithImages(it) }

    fun requestPasscode(formData: FormData): Completable = loginApi.requestPasscode(formData.toFormRequest())

    private fun observeItinerary(itinerary: Itinerary) = itineraryObservables
        .reloadItinerary(itinerary.id, itinerary.refNumber)

    private fun observeRemovedItineraries(list: ArrayList<*>): PreviousEntry =
        itineraryObservables.openLastLoggedItinerary()

    /**
     * Steps run strictly in order: save the user row, clear and reschedule notifications, then
     * register the FCM token with its elements ignored. A failure at any step skips the rest and
     * errors the Completable.
     */
    private fun saveFormAndSync(formData: FormData, sendPush: Boolean, itinerary: Itinerary): Completable {
        val userDataDao = galsatiaDatabase.userDataDao()
        return userDataDao.save(formData.toCreateRequest(itinerary.id, sendPush))
            .andThen(openItinerary(itinerary))
            .andThen(firebaseManager.registerFcmToken(
                itinerary.refNumber, itinerary.operatorCode, itinerary.language,
                true
            ).ignoreElements())
    }

    private fun unwrapOperatorType(it: Response<OperatorTypeResponse>): OperatorTypeResponse {
        if (!it.isSuccessful) throw GalsatiaApiException(it.message(), it.code())
        // A successful response can still carry no body; that case is also turned into an API
        // exception with the response code.
        return it.body() ?: throw GalsatiaApiException("Null response body", it.code())
    }

    /**
     * Emits once all three lookups succeed. A missing background or logo asset yields a null path,
     * but userData.data must be a non-null Booking or the cast throws.
     */
    private fun loadItineraryWithImages(itinerary: Itinerary): Single<SettingsFlowData> {
        val userDataObservable = galsatiaDatabase.userDataDao()
            .observeUserDataDetails(itinerary.id)
        val backgroundImageObservable = database.getAssetDao()
            .observeOptionalByType(itinerary.id, "ITINERARY_BACKGROUND_IMAGE")
        val logoImageObservable = database.getAssetDao()
            .observeOptionalByType(itinerary.id, "ITINERARY_LOGO_IMAGE")

        return Singles.zip(
            userDataObservable,
            backgroundImageObservable,
            logoImageObservable
        ) { userData, backgroundImage, logoImage ->
            SettingsFlowData(
                userData.data as Booking,
                itinerary,
                backgroundImage.data?.localPath,
                logoImage.data?.localPath
            )
        }
    }

    /**
     * The delete runs on subscription, after the lookup emits. When the resource holds no row,
     * nothing is deleted.
     */
    private fun deleteUserDataLater(userDao: UserDataDao, resource: Resource<DbUserData>): Single<Unit> =
        Single.fromCallable { deleteIfPresent(resource, userDao) }

    /**
     * The Unit argument is ignored; it only orders the insert after deleteUserDataLater completes.
     */
    private fun insertUserData(userDao: UserDataDao, newUserData: DbUserData, unit: Unit) = userDao.insert(newUserData)

    private fun deleteIfPresent(resource: Resource<DbUserData>, userDao: UserDataDao) {
        // A resource with no data leaves the table untouched.
        resource.data?.let { userDao.delete(it) }
    }

    /**
     * Deletes TIME and AUTOOPENING notifications for the itinerary, then schedules its
     * notifications again with gps = false.
     */
    private fun dismissItineraryNotifications(manager: LoginManager, itinerary: Itinerary) {
        manager.galsatiaDatabase.getActivityDao().deleteNotificationsByType(itinerary.id, NotificationType.TIME)
        manager.galsatiaDatabase.getActivityDao().deleteNotificationsByType(itinerary.id, NotificationType.AUTOOPENING)
        manager.notificationsHelper.scheduleItineraryNotifications(itinerary, gps = false)
    }

    /**
     * The itinerary response is checked first, so its error is the one thrown when both fail. Both
     * bodies are non-null by the time the pair is built.
     */
    private fun unwrapResponses(pair: Pair<Response<ItineraryResponse>, Response<AttachmentSizeResponse>>): Observable<Pair<ItineraryResponse, AttachmentSizeResponse>> {
        val (responseItinerary, responseSize) = pair
        if (!responseItinerary.isSuccessful || responseItinerary.body() == null) throw GalsatiaApiException(responseItinerary.message(), responseItinerary.code())
        if (!responseSize.isSuccessful || responseSize.body() == null) throw GalsatiaApiException(responseSize.message(), responseSize.code())
        return Observable.just(responseItinerary.body()!! to responseSize.body()!!)
    }

    private fun isSocketTimeout(throwable: Throwable): Boolean = throwable is SocketTimeoutException

    /**
     * fromCallable defers the work until subscription and turns any exception into onError.
     */
    fun openItinerary(itinerary: Itinerary): Completable = Completable.fromCallable {
        dismissItineraryNotifications(this, itinerary)
    }
}
