/*
 * Wraps Firebase messaging, Crashlytics and Analytics for the app. The FCM token is fetched as a
 * Single and saved in preferences. When it is new or a re-registration is forced, it is posted to
 * the device-registration API for the itinerary with the given reference code plus its non-deleted
 * nested itineraries, or else for the matching inspiration. Each successful post writes the token
 * and login id back to the database. The analytics helpers load the current itinerary
 * asynchronously, set operator code and phase as user properties, and log an event named by a
 * string resource.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import android.os.Bundle
import app.itinerary3.dayRangeMillis
import app.rx.BaseSingleObserver
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceData
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceProperties
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID

/**
 * One shared instance; the only state it writes outside the database is the "TOKEN" key in the
 * device preferences.
 */
@Singleton
class FirebaseManager @Inject constructor(@Named(app.di.PreferenceNames.DEVICE) val sharedPreferences: SharedPreferences,
                      val database: AppDatabase,
                      val galsatiaDatabase: GalsatiaDatabase,
                      val api: DeviceRegistrationApi,
                      val applicationContext: Context,
                      val itineraryHolder: ItineraryHolder) {

    /**
     * Fire-and-forget: a fetched token becomes the Analytics user id, and a failure is only logged
     * as a warning. The caller owns the returned Disposable.
     */
    fun subscribeToFcmToken(): Disposable {
        return getGcmToken()
            .subscribeOn(Schedulers.io())
            .subscribe({
                   logToken(it)
               }, {
                   logError(javaClass, it)
               })
    }

    fun getGcmToken(): Single<String> {
        // A completion listener added without an executor runs on the main thread, so observeOn
        // moves the downstream database queries in registerToken onto the io scheduler.
        return Single.create(::fetchFcmToken)
            .observeOn(Schedulers.io())
    }

    /**
     * Emits exactly once: success with a non-null token, otherwise a generic error that does not
     * carry the task's own exception.
     */
    private fun fetchFcmToken(observer: SingleEmitter<String>) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                observer.onSuccess(task.result!!)
            } else {
                observer.onError(Exception("No FCM token"))
            }
        }
    }

    /**
     * Compares the freshly fetched token with currentToken, so the caller passes the token it last
     * stored, or null.
     */
    fun registerFcmToken(refNumber: String, currentToken: String?, userId: String?, reassign: Boolean = false): Observable<Unit> {
        return getGcmToken().flatMapObservable {
            onTokenRefreshed(currentToken, userId, reassign, refNumber, it)
        }
    }

    fun setCrashlyticsRefCode(refNumber: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("REF_CODE", refNumber)
    }

    private fun onTokenRefreshed(currentToken: String?, userId: String?, reassign: Boolean, refNumber: String, it: String): ObservableSource<Unit> {
        LogUtils.logInfo(javaClass, "Current FCM Registration Token received")
        // The token is saved before the comparison, so preferences hold the latest token even when
        // no registration follows.
        sharedPreferences
            .edit()
            .putString("TOKEN", it)
            .apply()

        // For example, with currentToken "a", new token "a", a non-null userId and reassign false,
        // nothing is sent. A changed token, a null userId or reassign true each trigger
        // registration.
        return if (currentToken.isNullOrEmpty() || it != currentToken || userId == null || reassign) {
            registerToken(it, refNumber)
        } else {
            LogUtils.logInfo(this::class.java, "FCM token didn't change.")
            Observable.empty()
        }
    }

    /**
     * fromCallable defers the database write until subscription. The inspiration flag picks the
     * table, and only the itinerary path refreshes the holder.
     */
    fun saveRegistrationAsync(refNumber: String, token: String, loginId: String, inspiration: Boolean): Observable<Unit> {
        return Observable.fromCallable {
            if (inspiration) {
                database.inspirationDao.updateTokens(refNumber, token, loginId)
            } else {
                database.itineraryDao.updateGcmToken(refNumber, token, loginId)
                itineraryHolder.refresh2()
            }
        }
    }

    /**
     * The lookups run when this is called, not on subscription. An itinerary match wins; an
     * inspiration is tried only when none exists, and with neither the stream completes empty.
     */
    fun registerToken(token: String, refNumber: String): Observable<Unit> {

        val timeZone = TimeZone.getDefault().id
        val itinerary = database.itineraryDao.findByRefNumber(refNumber)

        // The itinerary is registered together with its nested itineraries
        return itinerary?.let {
            // Trip rows of this itinerary give the nested itinerary ids. `isDeleted != true` keeps
            // rows whose flag is null.
            val childItineraries = galsatiaDatabase.photoDao
                .getTrips(it.id.toLong()).map { it.nestedItineraryId }
                .let { database.itineraryDao.findByIds(it) }
                .filter { it.isDeleted != true }

            registerItineraries(listOf(it) + childItineraries, token, timeZone)

        } ?: database.inspirationDao.findByReferenceCode(refNumber)?.let {
            registerDeviceInspiration(it, token, timeZone)
        } ?: Observable.empty()
    }

    fun registerItineraries(itineraries: List<Itinerary>, token: String, timeZone: String): Observable<Unit> {
        // flatMap merges the registrations, so they may finish in any order, and one failed post
        // errors the whole stream.
        return Observable.fromIterable(itineraries).flatMap { itinerary -> registerItineraryDevice(this, token, timeZone, itinerary) }
    }

    fun registerDeviceInspiration(inspiration: Inspiration, token: String, deviceTimeZone: String): Observable<Unit> {
        // An inspiration without a login id gets a random UUID, which is stored by
        // saveRegistrationAsync only if the post succeeds.
        val loginId = inspiration.loginId ?: UUID.randomUUID().toString()
        val refNumber = inspiration.referenceCode
        return api.registerDevice(DeviceData(loginId, refNumber, token, deviceTimeZone))
            .toObservable()
            .flatMap { res ->
                onInspirationRegistered(this, inspiration, token, loginId, res)
            }
    }

    /**
     * Widens two instants to whole local days in the given zone. For example, a from time at 15:30
     * becomes 00:00:00.000 of that day, and a to time at 09:00 becomes 23:59:59.999 of its day.
     * Both are ISO strings with the zone offset. An unrecognised zone id falls back to GMT through
     * TimeZone.getTimeZone.
     */
    fun getDateTimeRange(timezone: String, from: Long, to: Long): Pair<String, String> {
        val dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone))
        val fromTime = DateTime(from, dateTimeZone).withTimeAtStartOfDay().toDateTimeISO().toString()
        // Going through LocalDate and the next day's start, then subtracting one millisecond,
        // yields the last instant of the day even when that day is shorter or longer because of a
        // DST shift.
        val toTime = DateTime(to, dateTimeZone).toLocalDate().plusDays(1).toDateTimeAtStartOfDay(dateTimeZone).minusMillis(1).toDateTimeISO().toString()
        return Pair(fromTime, toTime)
    }

    /**
     * User properties persist on the Analytics instance, so each call overwrites them for later
     * events too; a null itinerary records "Unknown". The category string is used as the event
     * name.
     */
    fun logAnalyticsEvent(@StringRes stringId: Int, @StringRes actionId: Int, label: String?, value: Long?, itinerary: Itinerary?) {
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

        val ditsId = itinerary?.operatorCode ?: "Unknown"
        firebaseAnalytics.setUserProperty("operator_code", ditsId)
        val phase = itinerary?.phase ?: "Unknown"
        firebaseAnalytics.setUserProperty("phase", phase)

        val category = applicationContext.getString(stringId)

        val paramsBuilder = Bundle()
        paramsBuilder.putString("action", applicationContext.getString(actionId))
        label?.let { paramsBuilder.putString("label", it) }
        value?.let { paramsBuilder.putLong("value", it) }

        firebaseAnalytics.logEvent(category, paramsBuilder)
    }

    companion object {
        private fun logError(javaClass: Class<FirebaseManager>, it: Throwable) {
            LogUtils.logWarning(javaClass, it.localizedMessage)
        }

        private fun logToken(it: String) {
            // Uses the default FirebaseApp's context because the companion has no access to the
            // instance's applicationContext.
            FirebaseAnalytics.getInstance(com.google.firebase.FirebaseApp.getInstance().applicationContext)
                .setUserId(it)
        }

        /**
         * Works out the optional date range sent as DeviceProperties. A nested itinerary uses the
         * parent's daily range for its location, and any other itinerary uses its stored start and
         * end timestamps. If no range is found, both values stay null.
         */
        private fun registerItineraryDevice(it: FirebaseManager, token: String, timeZone: String, itinerary: Itinerary): ObservableSource<Unit> {
            val loginId = itinerary.loginId ?: UUID.randomUUID().toString()

            val directoryDao = it.galsatiaDatabase.directoryDao
            // Looked up for every itinerary, but only read in the non-nested branch.
            val userData = directoryDao.getUserData(itinerary.id.toLong())

            var fallbackHours: Pair<String?, String?> = Pair(null, null)

            // Nested itineraries take their date range from the parent itinerary
            if (itinerary.isNested) {

                val location = it.galsatiaDatabase.photoDao.getTripById(itinerary.id.toLong())
                location?.let { location ->

                    val parent = it.database.itineraryDao.queryForId(location.parentId) // query parent
                    parent?.let { parent ->
                        val daily = dayRangeMillis(parent, it.database.dailyDao.getByItineraryAndLocation(parent.id.toLong(), location.locationId))
                        // The range is built in the parent's time zone, because the daily data
                        // belongs to the parent.
                        fallbackHours = it.getDateTimeRange(parent.timeZone, daily.first, daily.second)
                    }
                }
            } else if (userData != null && userData.startTimestamp != null && userData.endTimestamp != null) {
                // The `!!` is needed because the earlier null checks do not smart-cast these
                // properties.
                fallbackHours = it.getDateTimeRange(itinerary.timeZone, userData.startTimestamp!!, userData.endTimestamp!!)
            }

            val refNumber = itinerary.refNumber

            return it.api
                .registerDevice(DeviceData(loginId, refNumber, token, timeZone, DeviceProperties(fallbackHours.first, fallbackHours.second)))
                .toObservable()
                .flatMap { res ->
                    onItineraryRegistered(it, itinerary, token, loginId, res)
                }
        }

        /**
         * A type of "inspiration" routes the saved token to the inspiration table instead of the
         * itinerary table.
         */
        private fun onItineraryRegistered(it: FirebaseManager, itinerary: Itinerary, token: String, loginId: String, res: Response<Unit>): ObservableSource<Unit> {
            return if (res.isSuccessful) {
                it.saveRegistrationAsync(itinerary.refNumber, token, loginId, itinerary.type == "inspiration")
            } else {
                // Any non-2xx response becomes an error without reading the response body, which
                // ends the merged stream in registerItineraries.
                Observable.error(Exception("FCM post error"))
            }
        }

        private fun onInspirationRegistered(it: FirebaseManager, inspiration: Inspiration, token: String, loginId: String, res: Response<Unit>): ObservableSource<Unit> {
            return if (res.isSuccessful) {
                it.saveRegistrationAsync(inspiration.referenceCode, token, loginId, true)
            } else {
                Observable.error(Exception("FCM post error"))
            }
        }
    }

    /**
     * Divides the current time by 1000, so departureDate and returnDate are compared as epoch
     * seconds. A time equal to either bound counts as "during".
     */
    val Itinerary.phase: String
        get() {
            val current = Calendar.getInstance().timeInMillis / 1000
            return when {
                current < departureDate -> "before"
                current > returnDate -> "after"
                else -> "during"
            }
        }

    /**
     * Logs the event with the current itinerary. If loading fails, it still logs the event, with
     * operator code and phase set to "Unknown".
     */
    fun sendItineraryAnalyticsEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: String? = null, value: Long? = null) {
        itineraryHolder.loadCurrentItineraryAsync()
            .subscribe(object: BaseSingleObserver<Itinerary?>() {
                override fun onSuccess(itinerary: Itinerary) {
                    logAnalyticsEvent(categoryRes, actionRes, label, value, itinerary)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    logAnalyticsEvent(categoryRes, actionRes, label, value, null)
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * The label is computed from the loaded itinerary. A FirstLoginException suppresses the event
     * entirely, while other errors log it with a null itinerary.
     */
    fun sendAnalyticsEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: (Itinerary?) -> String? = { null }, value: Long? = null) {
        itineraryHolder.loadCurrentItineraryAsync()
            .subscribe(object: BaseSingleObserver<Itinerary?>() {
                override fun onSuccess(itinerary: Itinerary) {
                    logAnalyticsEvent(categoryRes, actionRes, label.invoke(itinerary), value, itinerary)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (e !is ItineraryHolder.FirstLoginException) {
                        logAnalyticsEvent(categoryRes, actionRes, label.invoke(null), value, null)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Same flow as sendItineraryAnalyticsEvent: a fixed label, and the event is logged even when
     * loading the itinerary fails.
     */
    fun sendCurrentAnalyticsEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: String? = null, value: Long? = null) {
        itineraryHolder.loadCurrentItineraryAsync()
            .subscribe(object: BaseSingleObserver<Itinerary?>() {
                override fun onSuccess(itinerary: Itinerary) {
                    logAnalyticsEvent(categoryRes, actionRes, label, value, itinerary)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    logAnalyticsEvent(categoryRes, actionRes, label, value, null)
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /** Sends an analytics event whose label is made from the current itinerary (none when there is no itinerary). */
    fun sendLabelledAnalyticsEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: (Itinerary) -> String) =
        sendAnalyticsEvent(categoryRes, actionRes, { itinerary -> itinerary?.let(label) })

    /**
     * Delegates to sendAnalyticsEvent, so it is skipped on FirstLoginException as well.
     */
    fun logItineraryEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: (Itinerary?) -> String?) =
        sendAnalyticsEvent(categoryRes, actionRes, label)

    /**
     * Delegates to sendCurrentAnalyticsEvent, which logs even when no itinerary can be loaded.
     */
    fun logEvent(@StringRes categoryRes: Int, @StringRes actionRes: Int, label: String?) =
        sendCurrentAnalyticsEvent(categoryRes, actionRes, label)

    /** Remembers the reference code in crash reports. */
    fun saveRefNumber(refNumber: String) = setCrashlyticsRefCode(refNumber)
}
