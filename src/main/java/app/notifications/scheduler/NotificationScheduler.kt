/*
 * Schedules, fires and cancels an itinerary's reminders through two platform mechanisms: exact
 * AlarmManager alarms for TIME, AUTOOPENING and 24‑hour flight reminders, and geofences for GPS
 * notifications. Each alarm or geofence is keyed to a broadcast PendingIntent whose request code
 * comes from the notification id, or from the flight id plus 10000; cancellation rebuilds the same
 * request code and intent so the platform can find the registered one. When the receiver fires,
 * displayNotificationAsync or buildFlightReminderAsync fills the text, records a message row and
 * an analytics event, and marks the notification as shown. resetItineraryNotifications and
 * rescheduleFlightNotifications always cancel before scheduling again.
 */
package app.notifications.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.format.DateUtils
import app.entity.DbMessage
import app.entity.Notification as Notification2
import app.entity.computeTimestamp
import app.itinerary3.createFlightNotification
import app.sync.NotificationSync
import com.appex.oliverstravels.R
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import app.flights.FlightTextFormatter
import permissions.LocationPermissions
import com.google.android.gms.location.Geofence
import events.FlightReminderResult
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import java.sql.SQLException
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationBroadcastReceiver
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Singleton that holds no mutable state of its own; all state lives in the two databases,
 * AlarmManager and the geofencing client, so calls from several places act on the same
 * registrations.
 */
@Singleton
class NotificationScheduler @Inject constructor(
    private val applicationContext: Context,
    private val db: AppDatabase,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val alarmManager: AlarmManager,
    private val firebaseManager: FirebaseManager
) {
    fun registerGpsGeofence(notification: Notification2) {
        LogUtils.logInfo(NotificationScheduler::class.java, "registering id:" + notification.id + " gps notifications")
        // fromDay and toDay are multiplied by 1000 here, so they are treated as epoch seconds. A
        // geofence is registered only while now lies in [fromDay, toDay); outside that window
        // nothing is registered.
        if ((notification.fromDay!! * 1000L <= System.currentTimeMillis()) && (notification.toDay!! * 1000L > System.currentTimeMillis())) {
            // The circular region has a 20000 m (20 km) radius. The expiration is toDay in
            // milliseconds minus now; for example, a toDay one hour ahead gives 3,600,000 ms,
            // after which the platform drops the geofence.
            val geofence = Geofence.Builder()
                .setCircularRegion(notification.latitude!!, notification.longitude!!, 20000.0f)
                .setRequestId(notification.id.toString())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(DateTime(notification.toDay!! * 1000L).minus(System.currentTimeMillis()).millis)
                .build()
            // INITIAL_TRIGGER_ENTER makes the geofence fire right away if the device is already
            // inside the region when it is added.
            val request = GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build()
            // The request code is the notification id, the same code scheduleTimeNotifications
            // uses, and FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent
            // rather than creating a second one.
            val gpsPendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                notification.id.toInt(),
                NotificationBroadcastReceiver.IntentFactory.createNotificationIntent(applicationContext, notification.id),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            LogUtils.logInfo(
                NotificationScheduler::class.java,
                "Setting gps notificationId #${notification.id} on ${notification.latitude} : ${notification.longitude}"
            )
            val geofencingClient = LocationServices.getGeofencingClient(applicationContext)
            // Any geofences already tied to this PendingIntent are removed first, then the new one
            // is added. addOnCompleteListener runs whether removal succeeds or fails, so the add
            // happens either way.
            geofencingClient
                .removeGeofences(gpsPendingIntent)
                .addOnCompleteListener {
                    geofencingClient.addGeofences(request, gpsPendingIntent)
                }
        }
        LogUtils.logInfo(NotificationScheduler::class.java, "Geofences has been added to API")
    }

    fun registerAllGpsGeofences() {
        // Without location permission nothing is registered and no geofence calls are made.
        if(!LocationPermissions.hasLocationPermission(applicationContext)) {
            LogUtils.logWarning(NotificationScheduler::class.java, "Location permissions not granted")
            return
        }
        // Covers GPS notifications of every itinerary, each passed through the time-window check
        // in registerGpsGeofence.
        for (notification in galsatiaDatabase.activityDao.getAllNotificationsOfType(NotificationType.GPS))
            registerGpsGeofence(notification)
    }

    fun registerGpsGeofencesForItinerary(itineraryId: Long) {
        if(!LocationPermissions.hasLocationPermission(applicationContext)) {
            LogUtils.logWarning(NotificationScheduler::class.java, "Location permissions not granted")
            return
        }

        for (notification in galsatiaDatabase.activityDao.getNotificationsOfType(itineraryId, NotificationType.GPS)) {
            registerGpsGeofence(notification)
        }
    }

    /**
     * Both flags default to true; either kind of scheduling can be skipped independently, which
     * resetItineraryNotifications relies on.
     */
    fun scheduleItineraryNotifications(
        itinerary: Itinerary,
        time: Boolean = true,
        gps: Boolean = true
    ) {
        if (time) scheduleTimeNotifications(itinerary)
        if (gps) registerGpsGeofencesForItinerary(itinerary.id.toLong())
    }

    fun scheduleTimeNotifications(itinerary: Itinerary) {
        val itineraryId = itinerary.id.toLong()
        // The returned client id is passed to computeTimestamp for every notification of this
        // itinerary.
        val clientId = galsatiaDatabase.directoryDao.getUserData(itineraryId)
        // TIME and AUTOOPENING notifications are merged into one list because both become exact
        // alarms on the same receiver.
        val timeAndActivityOpeningNotificationList = galsatiaDatabase.activityDao.getNotificationsOfType(
            itineraryId,
            NotificationType.TIME
        ) + galsatiaDatabase.activityDao.getNotificationsOfType(itineraryId, NotificationType.AUTOOPENING)

        for (notification in timeAndActivityOpeningNotificationList) {
            LogUtils.logInfo(NotificationScheduler::class.java, "Registering id:" + notification.id + " time notification.")
            if (notification.type == NotificationType.TIME || notification.type == NotificationType.AUTOOPENING) {
                // A notification whose timestamp cannot be computed for this itinerary and client
                // is skipped silently.
                val timestamp = notification.computeTimestamp(itinerary, clientId) ?: continue
                // Alarms in the past are not set. LocalDateTime.now() converted through toDate()
                // uses the default zone, so the comparison is against current epoch milliseconds.
                if (timestamp < org.joda.time.LocalDateTime.now().toDate().time) {
                    LogUtils.logInfoGeneral("notification was past: $notification ")
                    continue
                }
                LogUtils.logInfo(
                    NotificationScheduler::class.java,
                    "Setting alarm notificationId #${notification.id} on ${DateTime(timestamp)}, $timestamp"
                )
                // Same request code and intent as cancelTimeNotifications builds, so that method
                // can later cancel this alarm.
                val timePendingIntent = PendingIntent.getBroadcast(
                    applicationContext,
                    notification.id.toInt(),
                    NotificationBroadcastReceiver.IntentFactory.createNotificationIntent(applicationContext, notification.id),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the exact wall-clock time and
                // wakes the device, even in idle mode.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timestamp, timePendingIntent)
            } else LogUtils.logThrowable(Exception("notification should be of TIME type"))
        }
    }

    /**
     * Records that a notification was shown. It sets the status timestamp, stores a message, and
     * for GPS removes its geofence so it does not fire again. It returns its inputs together with
     * the looked-up itinerary.
     */
    fun processNotification(
        notification: Notification2,
        notificationVM: NotificationVM
    ): Triple<Itinerary?, Notification2, NotificationVM> {
        // The itinerary is looked up before the try block, so a lookup failure is not caught here.
        val itinerary = notification.itinerary?.let { db.itineraryDao.queryForId(it) }
        try {
            galsatiaDatabase.activityDao.setNotificationStatus(notification.id.toInt(), System.currentTimeMillis())
            // notification.itinerary must be non-null at this point; a null raises an exception
            // that the SQLException handler below does not catch.
            galsatiaDatabase.voucherDao.insertMessage(
                DbMessage(
                    itineraryId = notification.itinerary!!,
                    notificationId = notification.id,
                    text = notification.content,
                    type = MessageType.NOTIFICATION,
                    timestamp = DateTime.now().millis
                )
            )
            // The geofence is removed by request id, which registerGpsGeofence set to
            // notification.id as a string.
            if (notification.type == NotificationType.GPS) {
                LocationServices.getGeofencingClient(applicationContext)
                    .removeGeofences(listOf(notification.id.toString()))
                    .addOnCompleteListener { LogUtils.logInfo(this.javaClass, "Canceled gps notifications ${notification.id}") }
            }
        } catch (ex: SQLException) {
            LogUtils.logThrowable(ex)
        }
        return Triple(itinerary, notification, notificationVM)
    }

    /**
     * Builds the view model from the notification. GPS and TIME notifications have their
     * placeholders filled first; AUTOOPENING content is left as is. The fill rewrites
     * notification.content in place, so the caller's object changes too.
     */
    private fun createNotificationVM(notification: Notification2, it: Itinerary): NotificationVM {
        // An empty or null url gives a null Uri, and a parse exception is logged and also yields
        // null.
        val uri = if (!TextUtils.isEmpty(notification.url)) {
            try {
                Uri.parse(notification.url)
            } catch (e: Exception) {
                LogUtils.logThrowable(e)
                null
            }
        } else null
        if (notification.type == NotificationType.GPS || notification.type == NotificationType.TIME) {
            fillNotificationPlaceholders(notification, it)
        }
        return NotificationVM(notification.id, notification.content, uri, notification.type)
    }

    /**
     * Runs lazily when subscribed. A missing flight or any failure while inserting or formatting
     * reaches the subscriber as an error.
     */
    fun buildFlightReminderAsync(
        flightId: Int,
        itineraryId: Long
    ): Single<FlightReminderResult> =
        Single.fromCallable {
            val flight = db.flightDao.queryForId(flightId)
                ?: throw Exception("Flight was null")
            // timezoneOffset is read as hours. For example, 5.5 × 3,600,000 rounds to 19,800,000
            // ms (UTC+05:30), and the departure time is shown in that zone.
            val timeZone = DateTime(flight.departureTimestamp, DateTimeZone.forOffsetMillis(Math.round(flight.timezoneOffset.toDouble() * DateUtils.HOUR_IN_MILLIS).toInt()))
            val flightParts = FlightTextFormatter.getFlightText(applicationContext, flight)
            // The subtitle is appended after a space only when it is non-empty.
            val flightText = if (flightParts.subtitle.isNullOrEmpty()) flightParts.title
            else flightParts.title + " " + flightParts.subtitle
            // The format string takes five arguments in this order: flight code, origin,
            // destination, flight text and local departure time.
            val text = applicationContext.getString(R.string.flight_24h_reminder_text).format(
                Locale.getDefault(),
                "${flight.airlineCode}-${flight.number}",
                flight.origin,
                flight.destination,
                flightText,
                FlightTextFormatter.formatTime(timeZone)
            )
            // The notification row is inserted first so that its generated id can be stored on the
            // message row below.
            val notificationId = insertNotification(text, itineraryId, flightId)
            galsatiaDatabase.voucherDao.insertMessage(
                DbMessage(
                    itineraryId = itineraryId,
                    notificationId = notificationId,
                    text = text,
                    type = MessageType.NOTIFICATION,
                    timestamp = DateTime.now().millis
                )
            )
            firebaseManager.sendCurrentAnalyticsEvent(
                R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_flights_24h_reminder,
                text
            )
            FlightReminderResult(text, notificationId, flightId, itineraryId)
        }

    /**
     * Loads the notification, builds its view model, resolves the location-of-day tag, logs
     * analytics, marks it processed, and returns the Triple. It fails if the notification is
     * missing or its type is not GPS, TIME or AUTOOPENING.
     */
    fun displayNotificationAsync(notificationId: Long): Single<Triple<Itinerary?, Notification2, NotificationVM>> =
        Single.fromCallable {
            val it = galsatiaDatabase.activityDao.getNotificationById(notificationId) ?: throw Exception("Couldn't find notification")
            LogUtils.logInfo(NotificationScheduler::class.java, "Display notification: $it")
            val notification = it
            // The itinerary id must be non-null; the !! throws inside the callable, so the Single
            // emits an error.
            val itinerary = db.itineraryDao.queryForId(it.itinerary!!)
            val vm = createNotificationVM(notification, itinerary)
            // The test looks for the bare tag, while the replacement targets the bracketed form.
            // The two branches differ only in that replacement step.
            val result: Triple<Itinerary?, Notification2, NotificationVM>? = if (it.content.contains("LOCATION_OF_DAY")) {
                val locationOfDay = try {
                    // Any SQLException while reading the current daily or refreshing its location
                    // gives an empty location name rather than an error.
                    val daily = db.dailyDao.getCurrentDaily(itinerary)
                    // For example, content "Welcome to [LOCATION_OF_DAY]" becomes "Welcome to
                    // Rome" when today's daily points to Rome, or "Welcome to " when there is no
                    // daily or location.
                    if (daily == null || daily.location == null) ""
                    else {
                        db.locationDao.refresh(daily.location)
                        daily.location.name
                    }
                } catch (ex: SQLException) {
                    LogUtils.logError(NotificationScheduler::class.java, "Notification has a LOCATION_OF_DAY tag but daily doesn't have a location of day.")
                    LogUtils.logThrowable(ex)
                    ""
                }
                vm.content = vm.content.replace("[LOCATION_OF_DAY]", locationOfDay)
                // Only the three types map to an analytics action; any other type yields null,
                // which skips the let block and leaves result null.
                when (vm.type) {
                    NotificationType.GPS -> R.string.ga_event_action_notifications_gps
                    NotificationType.TIME -> R.string.ga_event_action_notifications_time
                    NotificationType.AUTOOPENING -> R.string.ga_event_action_notifications_auto_opening
                    else -> null
                }?.let {
                    firebaseManager.sendCurrentAnalyticsEvent(
                        R.string.ga_event_category_notifications,
                        it,
                        "${itinerary.title}, \"${vm.content}\""
                    )
                    processNotification(notification, vm)
                }
            } else {
                when (vm.type) {
                    NotificationType.GPS -> R.string.ga_event_action_notifications_gps
                    NotificationType.TIME -> R.string.ga_event_action_notifications_time
                    NotificationType.AUTOOPENING -> R.string.ga_event_action_notifications_auto_opening
                    else -> null
                }?.let {
                    firebaseManager.sendCurrentAnalyticsEvent(
                        R.string.ga_event_category_notifications,
                        it,
                        "${itinerary.title}, \"${vm.content}\""
                    )
                    processNotification(notification, vm)
                }
            }
            // A null result, meaning an unmapped type, is turned into an error for the subscriber.
            result ?: throw Exception("Incorrect notification type")
        }

    /**
     * [USERNAME] resolution goes in this order: the friendlyName of the client whose id equals
     * itinerary.clientId, then that clientId itself, then itinerary.leadName when no client
     * matches, the list is empty or null, or clientId is null.
     */
    private fun fillNotificationPlaceholders(notification: Notification2, itinerary: Itinerary) {
        val clientId = itinerary.clientId
        if (itinerary.clients != null) {
            if (itinerary.clients.size > 0 && clientId != null) {
                var client: Client? = null
                for (cl in itinerary.clients) {
                    if (cl.id == clientId) {
                        client = cl
                        break
                    }
                }
                if (client != null) {
                    if (client.friendlyName != null) {
                        notification.content = notification.content.replace("[USERNAME]", client.friendlyName!!)
                    } else notification.content = notification.content.replace("[USERNAME]", clientId)
                } else notification.content = notification.content.replace("[USERNAME]", itinerary.leadName)
            } else {
                notification.content = notification.content.replace("[USERNAME]", itinerary.leadName)
            }
        } else {
            notification.content = notification.content.replace("[USERNAME]", itinerary.leadName)
        }
        // For GPS notifications locationName must be non-null. The unconditional replace below
        // then clears any [LOCATION] left over, so TIME content never shows the raw tag.
        if (notification.type == NotificationType.GPS) {
            notification.content = notification.content.replace("[LOCATION]", notification.locationName!!)
        }
        notification.content = notification.content.replace("[LOCATION]", "")
        // Each [FIELDn] takes the matching itinerary value or is removed when that value is empty
        // or null: FIELD1 destination, FIELD2 holidayType, FIELD3 leadName, FIELD4 leadSurname.
        if (!TextUtils.isEmpty(itinerary.destination)) {
            notification.content = notification.content.replace("[FIELD1]", itinerary.destination)
        } else notification.content = notification.content.replace("[FIELD1]", "")

        if (!TextUtils.isEmpty(itinerary.holidayType)) {
            notification.content = notification.content.replace("[FIELD2]", itinerary.holidayType)
        } else notification.content = notification.content.replace("[FIELD2]", "")

        if (!TextUtils.isEmpty(itinerary.leadName)) {
            notification.content = notification.content.replace("[FIELD3]", itinerary.leadName)
        } else notification.content = notification.content.replace("[FIELD3]", "")

        if (!TextUtils.isEmpty(itinerary.leadSurname)) {
            notification.content = notification.content.replace("[FIELD4]", itinerary.leadSurname)
        } else notification.content = notification.content.replace("[FIELD4]", "")
    }

    /**
     * Rebuilds the PendingIntent that scheduleFlightReminder registered. The request code is the
     * flight id plus 10000 (flight 42 gives 10042), with the same reminder intent, so
     * AlarmManager.cancel matches it.
     */
    fun cancelFlightNotification(flight: Flight, itinerary_id: Long) {
        val flightPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            flight.id.toInt() + 10000,
            NotificationBroadcastReceiver.IntentFactory.createFlightReminderIntent(
                applicationContext,
                flight.id.toInt(),
                itinerary_id
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        LogUtils.logInfo(NotificationScheduler::class.java, "Canceled flight notification for: ${flight}")
        alarmManager.cancel(flightPendingIntent)
    }

    fun cancelFlightNotificationById(flightId: Int, itineraryId: Long) {
        val flight = db.flightDao.queryForId(flightId)
        // An unknown flight id is only logged; no alarm is cancelled.
        if (flight == null) {
            LogUtils.logWarning(NotificationScheduler::class.java, "Couldn't find flight for id: $flightId")
            return
        }
        cancelFlightNotification(flight, itineraryId)
    }

    /**
     * Cancels the reminders of all flights currently stored for the itinerary; flights already
     * deleted from the database are not reached.
     */
    fun cancelFlightNotifications(itineraryId: Long) {
        for (flight in db.flightDao.getByItinerary(itineraryId)) {
            cancelFlightNotification(flight, itineraryId)
        }
    }

    /**
     * Geofences are removed by request id, the notification id as a string. The list is read with
     * getNotificationsByType rather than getNotificationsOfType.
     */
    fun cancelGpsNotifications(itineraryId: Long) {
        val gpsNotifications = galsatiaDatabase.activityDao.getNotificationsByType(itineraryId, NotificationType.GPS)
        val geofenceToRemove = gpsNotifications.map { it.id.toString() }
        LocationServices.getGeofencingClient(applicationContext)
            .removeGeofences(geofenceToRemove)
            .addOnCompleteListener { LogUtils.logInfo(this.javaClass, "Canceled gps notifications $geofenceToRemove") }
    }

    /**
     * The GPS flag also cancels the itinerary-level alarm, and the time flag cancels the
     * per-notification alarms. Flight reminders are not touched here.
     */
    fun cancelItineraryNotifications(itineraryId: Long, isTime: Boolean = true, isGps: Boolean = true) {
        if (isGps) {
            cancelItineraryAlarm(itineraryId)
            cancelGpsNotifications(itineraryId)
        }
        if (isTime) cancelTimeNotifications(itineraryId)
    }

    /**
     * The PendingIntent uses the itinerary id as request code and a bare intent for the receiver
     * class, so cancel only matches an alarm registered with that same code and intent.
     */
    fun cancelItineraryAlarm(itinaryId: Long) {
        val intent = Intent(applicationContext, NotificationBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            itinaryId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)
    }

    fun cancelTimeNotifications(itineraryId: Long) {
        (galsatiaDatabase.activityDao.getNotificationsOfType(itineraryId, NotificationType.TIME) +
                galsatiaDatabase.activityDao.getNotificationsOfType(itineraryId, NotificationType.AUTOOPENING)).forEach {
            // The intent and request code must equal those built in scheduleTimeNotifications, or
            // cancel finds no matching alarm.
            val timeDirectIntent = NotificationBroadcastReceiver.IntentFactory.createNotificationIntent(applicationContext, it.id)
            val timePendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                it.id.toInt(),
                timeDirectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(timePendingIntent)
            LogUtils.logInfo(NotificationScheduler::class.java, "Canceled #${it.id}")
        }
    }

    /**
     * Returns the id that the dao assigns to the new flight notification row.
     */
    fun insertNotification(text: String, itineraryId: Long, flightId: Int): Long {
        val notification = createFlightNotification(text, itineraryId, flightId)
        return galsatiaDatabase.activityDao.insertNotification(notification)
    }

    /** Cancels the alarms and geofences of the itinerary and sets them again from the stored notifications. */
    fun refreshItineraryNotifications(itinerary: Itinerary) = resetItineraryNotifications(itinerary)

    /** Deletes the stored notifications of the itinerary (their alarms are cancelled separately). */
    fun removeNotifications(itineraryId: Long) {
        // Removes the notification rows for the itinerary.
        galsatiaDatabase.activityDao.deleteByItinerary(itineraryId)
    }

    /**
     * Cancel runs before schedule so that a reminder whose time has moved does not keep its old
     * alarm.
     */
    fun rescheduleFlightNotifications(itineraryId: Long) {
        cancelFlightNotifications(itineraryId)
        scheduleFlightReminders(itineraryId)
    }

    /**
     * Both steps get the same flags, so only the kinds that were cancelled are scheduled again.
     */
    fun resetItineraryNotifications(itinerary: Itinerary, isTime: Boolean = true, isGps: Boolean = true) {
        val itineraryId = itinerary.id.toLong()
        cancelItineraryNotifications(itineraryId, isTime, isGps)
        scheduleItineraryNotifications(itinerary, isTime, isGps)
    }

    fun scheduleFlightReminder(flight: Flight, itineraryId: Long) {
        // The reminder is set for 24 hours before departure. For example, a departure at
        // 1,700,086,400,000 ms gives timeToShow 1,700,000,000,000.
        val timeToShow = flight.departureTimestamp - DateUtils.DAY_IN_MILLIS
        val flightPendingIntent = PendingIntent.getBroadcast(applicationContext,
            flight.id.toInt() + 10000,
            NotificationBroadcastReceiver.IntentFactory.createFlightReminderIntent(applicationContext,
                flight.id.toInt(),
                itineraryId), PendingIntent.FLAG_UPDATE_CURRENT)
        // A future reminder replaces any earlier alarm for this flight; a reminder whose time has
        // already passed is only cancelled, so no late reminder fires.
        if(timeToShow > System.currentTimeMillis()) {
            LogUtils.logInfo(NotificationSync::class.java,
                "Setting alarm for flights 24h reminder on ${DateTime(timeToShow)}" +
                    ", flight id: #${flight.id}, timeToShow: $timeToShow")
            alarmManager.cancel(flightPendingIntent)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToShow, flightPendingIntent)
        } else alarmManager.cancel(flightPendingIntent)
    }

    /**
     * Schedules a reminder for every flight stored for the itinerary; each flight is handled
     * independently by scheduleFlightReminder.
     */
    fun scheduleFlightReminders(itineraryId: Long) {
        for (flight in db.flightDao.getByItinerary(itineraryId))
            scheduleFlightReminder(flight, itineraryId)
    }
}
