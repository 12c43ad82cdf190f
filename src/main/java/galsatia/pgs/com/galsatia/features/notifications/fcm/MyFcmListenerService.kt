/*
 * Handles incoming Firebase push messages by reading the "type" key of the data payload and
 * running one matching branch: flight alerts, chat messages, itinerary update or notify, overlay
 * (inspiration) updates, notes sync and do-not-disturb. Most branches store a Notification and/or
 * a DbMessage row, send an analytics event, and then either post an EventBus event when the app is
 * active or show a system notification otherwise. Background refreshes are started through
 * ServiceLauncher. Sent times come from "gwSentAt" in seconds and are multiplied to milliseconds,
 * with the current time used when the key is missing or not numeric.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm

import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.appex.oliverstravels.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.entity.DbMessage
import app.entity.Notification
import events.AutoOpeningNotificationEvent
import events.FlightReminderResult
import events.FlightUpdateNotification
import events.GeneralNotification
import events.MessagingNotification
import dagger.android.AndroidInjection
import javax.inject.Inject
import network.NetworkMonitor
import app.notifications.scheduler.SystemNotificationHelper
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import app.services.ServiceLauncher
import app.background.LastLoginStore
import app.sync.NotificationSync
import app.itinerary3.createFlightNotification
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.base.app.BaseApp
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class MyFcmListenerService : FirebaseMessagingService() {

    companion object {

        val ITINERARY_UPDATE_FILTER = IntentFilter("ACTION_ITINERARY_UPDATE")

        /**
         * A Toast needs a thread with a Looper, so runUpdateCheckingIfForeground posts this call
         * to the main looper rather than calling it from the messaging thread.
         */
        private fun showUpdateCheckingMessage() {
            // The application serves as the context for both the string lookup and the toast.
            val context = BaseApp.getInstance()
            val message = context.getString(R.string.update_checking)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Every lateinit field here is filled by AndroidInjection.inject in onCreate; reading one
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var referenceHistoryService: ReferenceHistoryService

    @Inject
    lateinit var systemNotificationHelper: SystemNotificationHelper

    @Inject
    lateinit var notificationScheduler: NotificationSync

    @Inject
    lateinit var db: AppDatabase

    @Inject
    lateinit var galsatiaDatabase: GalsatiaDatabase

    @Inject
    lateinit var firebaseManager: FirebaseManager

    @Inject
    lateinit var serviceStarter: ServiceLauncher

    @Inject
    lateinit var lastLoggedHolder: LastLoginStore

    /**
     * Records a flight alert and surfaces it. It returns silently on empty text, and logs and
     * returns on a missing or non-numeric flightId. The notification row is inserted first and its
     * id links the DbMessage row, so a failed message insert keeps the id, but a failed
     * notification insert leaves it null and no UI is shown.
     */
    private fun handleFlightNotification(message: Map<String, String>, itinerary: Itinerary) {
        val notificationText = message["notificationText"]
        if (notificationText.isNullOrEmpty()) return

        val idStr = message["flightId"]
        if (idStr.isNullOrEmpty()) {
            LogUtils.logThrowable(Exception("No flight id passed"))
            return
        }
        // For example, "42" gives 42, while "4a" throws NumberFormatException, which is logged
        // before the method returns.
        val flightNumberId = try {
            idStr.toInt()
        } catch (ex: NumberFormatException) {
            LogUtils.logThrowable(Exception("Flight id was not a number"))
            return
        }


        val notificationId = try {
            val id = insertFlightNotification(notificationText, itinerary.id, flightNumberId)
            try {
                // gwSentAt is read as seconds: "1500" becomes 1500000 ms, and a missing or
                // non-numeric value falls back to now.
                val sentTimeStamp = message["gwSentAt"]?.toLongOrNull()?.times(1000)
                        ?: DateTime.now().millis
                galsatiaDatabase.voucherDao.insertMessage(DbMessage(itineraryId = itinerary.id, notificationId = id, text = notificationText, timestamp = sentTimeStamp, type = MessageType.NOTIFICATION))
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

            id
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            null
        }


        // The analytics event is sent whether or not the database inserts succeeded.
        firebaseManager.sendCurrentAnalyticsEvent(
                R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_flights,
                "${itinerary.name}, \"$notificationText\"")

        // UI is shown only when the notification row was stored, because FlightReminderResult
        // needs its id.
        notificationId?.let {
            val reminderResult = FlightReminderResult(notificationText, notificationId, flightNumberId, itinerary.id)
            val application = application as BaseApp
            // While the app is active, listeners on the EventBus show the alert in-app; otherwise
            // a system notification is shown.
            if (application.isActive) {
                val notificationEvent = FlightUpdateNotification(reminderResult)
                EventBus.getDefault().post(notificationEvent)
            } else {
                systemNotificationHelper.showFlightNotification(reminderResult)
            }
        }
    }

    /**
     * Finds the context for the last logged reference code. The itinerary is looked up first, and
     * the inspiration only when no itinerary matches, so at most one of the two is non-null.
     */
    private fun sendInspirationNotification(subject: String, activityId: Long, message: String) {
        firebaseManager.sendCurrentAnalyticsEvent(
                R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_inspiration,
                "$subject, $message")

        val lastRefCode = lastLoggedHolder.lastLoggedRefCode
        val (itinerary, inspiration) = if (lastRefCode != null) {
            val loadedItinerary = db.itineraryDao.findByRefNumber(lastRefCode)
            val loadedInspiration = if (loadedItinerary == null) {
                db.inspirationDao.findByReferenceCode(lastRefCode)
            } else {
                null
            }

            loadedItinerary to loadedInspiration
        } else {
            null to null
        }
        val application = application as BaseApp
        if (application.isActive) {
            // The itinerary id falls back from the itinerary to the inspiration's itineraryId and
            // then to 0L. With no last ref code, both are null and 0L is sent.
            val notificationEvent = AutoOpeningNotificationEvent(subject, activityId, message, itinerary?.id ?: inspiration?.itineraryId ?: 0L)
            EventBus.getDefault().post(notificationEvent)
        } else {
            systemNotificationHelper.showInspirationNotification(activityId, message, subject, itinerary to inspiration, false)
        }
    }

    private fun runUpdateCheckingIfForeground() {
        if (BaseApp.getInstance().isActive) {
            // onMessageReceived is called off the main thread, so the toast is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post { showUpdateCheckingMessage() }
        }
    }

    /**
     * Starts a timed refresh for each reference number, using the inspiration key or the itinerary
     * key as the reference history says. Numbers with no history are logged as warnings and
     * skipped. A number listed twice is refreshed twice.
     */
    private fun refreshReferenceNumbers(refNumbers: List<String>) {
        refNumbers.forEach {
            val history = referenceHistoryService.getReferenceHistoryByRefNumber(it)
            if (history != null) {
                if (history.isInspiration()) {
                    serviceStarter.startItineraryRefresh("INSPIRATION_REF_NUMBER_KEY" to it, isTimed = true)
                } else {
                    serviceStarter.startItineraryRefresh("ITINERARY_REF_NUMBER_KEY" to it, isTimed = true)
                }
            } else {
                LogUtils.logWarning(MyFcmListenerService::class.java, "Ref number $it not found")
            }
        }
    }

    /**
     * Only the first branch whose type and required keys match runs. A known type that lacks what
     * its branch needs, such as FLIGHT-ALERTS with no itinerary, falls through to the final else
     * and is logged as not handled.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        LogUtils.logInfo(MyFcmListenerService::class.java, "Received push notification.")

        val message = remoteMessage.data
        val messageType = message["type"]

        // A galsatiaId that is present but unparsable, or a failed lookup, drops the whole push
        // whatever its type. A missing galsatiaId leaves itinerary null, and only the branches below
        // that need it are skipped.
        val galsatiaIdStr = message["galsatiaId"]
        var itinerary: Itinerary? = null
        if (!galsatiaIdStr.isNullOrEmpty()) {
            val galsatiaId: Long
            try {
                galsatiaId = galsatiaIdStr.toLong()
            } catch (ex: NumberFormatException) {
                LogUtils.logThrowable(Exception("Galsatia id was not a number"))
                return
            }

            try {
                // A missing row leaves itinerary null rather than returning, so the branches that
                // do not need it still run.
                itinerary = db.itineraryDao.queryForId(galsatiaId) as Itinerary?
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                return
            }

        }

        if (messageType == "FLIGHT-ALERTS" && itinerary != null) {
            LogUtils.logInfo(MyFcmListenerService::class.java, "Received flights update request.")
            firebaseManager.sendCurrentAnalyticsEvent(
                    R.string.ga_event_category_refresh,
                    R.string.ga_event_action_refresh_flights_automatic,
                    itinerary.name)

            // The flight refresh is started before the alert is stored and shown.
            serviceStarter.startFlightsRefresh(itinerary.id, true)
            handleFlightNotification(message, itinerary)
        } else if (messageType == "MESSAGING" && message["uuid"] != null) {
            LogUtils.logInfo(MyFcmListenerService::class.java, "Received message.")
            // A missing text is stored and shown as an empty string.
            val text = message["notificationText"] ?: ""
            var newActivityId: Long? = null
            var itinerariaId: Long? = null
            try {
                // The branch condition has already checked that "uuid" is non-null.
                val itineraryFounded = db.itineraryDao.findByLoginId(message["uuid"]!!)
                itinerariaId = itineraryFounded?.id
                if (itinerariaId != null) {
                    val entryId = message["entryId"]
                    val sentTimeStamp = message["gwSentAt"]?.toLongOrNull()?.times(1000)
                            ?: DateTime.now().millis
                    newActivityId = galsatiaDatabase.voucherDao.insertMessage(DbMessage(itineraryId = itinerariaId, backendId = entryId, text = text, timestamp = sentTimeStamp, type = MessageType.RECEIVED))
                }
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

            // Both ids are needed: no matching itinerary or a failed insert means nothing is
            // shown.
            if (itinerariaId != null && newActivityId != null) {
                val application = application as BaseApp
                if (application.isActive) {
                    EventBus.getDefault().post(MessagingNotification(newActivityId, itinerariaId, text))
                } else {
                    systemNotificationHelper.showMessageNotification(itinerariaId, text)
                }
            }


        } else if ((messageType == "UPDATE" || messageType == "NOTIFY") && itinerary != null) {
            LogUtils.logInfo(MyFcmListenerService::class.java, "Received $messageType type push with id: ${itinerary.id}.")

            if (messageType == "UPDATE") {
                firebaseManager.sendCurrentAnalyticsEvent(
                        R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_itinerary_automatic,
                        message["referenceNumber"])
            }

            val notificationText = message["notificationText"]
            // NOTIFY maps to NotificationType.NOTIFY and UPDATE maps to FORCE_UPDATE.
            val type = if (messageType == "NOTIFY") NotificationType.NOTIFY else NotificationType.FORCE_UPDATE
            if (!notificationText.isNullOrEmpty()) {
                var notificationId: Long? = null
                // If insertNotification succeeds but the message insert throws, notificationId
                // stays set and the notification is still shown; if insertNotification throws, it
                // stays null.
                try {
                    notificationId = insertNotification(type, notificationText, itinerary.id)
                    val sentTimeStamp = message["gwSentAt"]?.toLongOrNull()?.times(1000)
                            ?: DateTime.now().millis
                    galsatiaDatabase.voucherDao.insertMessage(DbMessage(itineraryId = itinerary.id, notificationId = notificationId, text = notificationText, timestamp = sentTimeStamp, type = MessageType.NOTIFICATION))
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                }


                firebaseManager.sendCurrentAnalyticsEvent(
                        R.string.ga_event_category_notifications,
                        if (type == NotificationType.NOTIFY) R.string.ga_event_action_notifications_notify else R.string.ga_event_action_notifications_force_update,
                        "${itinerary.name}, \"$notificationText\"")

                notificationId?.let {
                    val application = application as BaseApp
                    if (application.isActive) {
                        EventBus.getDefault().post(GeneralNotification(notificationText, it, itinerary.id))

                    } else {
                        systemNotificationHelper.showItineraryNotification(itinerary.id, notificationText)
                    }
                }
            }


            // The refresh runs even when notificationText was empty and nothing was stored.
            if (messageType == "UPDATE") {
                // Non-external itineraries refresh through the itinerary ref key; external ones
                // use startItineraryRefreshByRef with three true flags.
                if (!itinerary.isExternal) {
                    serviceStarter.startItineraryRefresh("ITINERARY_REF_NUMBER_KEY" to itinerary.refNumber, isTimed = true)

                } else {
                    serviceStarter.startItineraryRefreshByRef(itinerary.refNumber, true, true, true)
                }
            }

        } else if (messageType == "OVERLAY") {
            // A missing or non-numeric overlayId is logged and the push is dropped.
            val overlayIdStr = message["overlayId"]
            if (overlayIdStr.isNullOrEmpty()) {
                LogUtils.logThrowable(Exception("No overlay id passed"))
                return
            }

            val overlayId: Long
            try {
                overlayId = overlayIdStr.toLong()
            } catch (ex: NumberFormatException) {
                LogUtils.logThrowable(Exception("Overlay id was not a number"))
                return
            }

            LogUtils.logInfo(MyFcmListenerService::class.java, "Received inspiration update request with id: $overlayId.")
            // The toast is shown before the lookup, so it appears even if the inspiration is not
            // found.
            runUpdateCheckingIfForeground()

            // Despite its name, this value comes from the inspiration DAO and is used as an
            // inspiration below.
            val itinerary = db.inspirationDao.queryForId(overlayId)

            if (itinerary != null) {
                val sentTimeStamp = message["gwSentAt"]?.toLongOrNull()?.times(1000) ?: DateTime.now().millis
                val notificationText = message["notificationText"] ?: ""
                // One notification row is stored for the inspiration, and its id links each
                // per-itinerary message below.
                val notificationId = insertOverlayNotification(itinerary.id, notificationText, sentTimeStamp)

                // Each pair's first value is an itinerary id, which gets its own message row, and
                // its second is that itinerary's reference number, which is refreshed later.
                val subIds = db.itineraryDao.getIdNamePairs(itinerary.id)
                for (pair in subIds) {
                    insertInspirationMessage(pair.first, notificationId, notificationText, sentTimeStamp)
                }

                sendInspirationNotification(itinerary.referenceCode, notificationId, notificationText)

                // For example, pairs (5, "A") and (6, "B") with inspiration code "C" refresh "A",
                // "B" and then "C".
                val referenceNumbers = subIds.map { it.second } + itinerary.referenceCode
                refreshReferenceNumbers(referenceNumbers)
                firebaseManager.sendCurrentAnalyticsEvent(
                        R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_inspiration_automatic,
                        itinerary.referenceCode)
            }
        } else if (messageType == "NOTE" && message["referenceNumber"] != null) {
            val referenceNumber = message.getValue("referenceNumber")
            LogUtils.logInfo(MyFcmListenerService::class.java, "Received notes update request.")
            // Journal sync runs only on a connected network that is not mobile-only; otherwise the
            // push is dropped without analytics.
            if (!NetworkMonitor.hasConnectedNetwork() || NetworkMonitor.hasMobileConnectionOnly()) {
                return
            }
            serviceStarter.startServiceByRef(SyncJournalService::class.java, referenceNumber, true)
            firebaseManager.sendCurrentAnalyticsEvent(
                    R.string.ga_event_category_refresh,
                    R.string.ga_event_action_refresh_journals_automatic,
                    referenceNumber)
        } else if (messageType == "DO-NOT-DISTURB") {
            // A missing, non-numeric, zero or negative value is ignored. Without a resolved
            // itinerary, -1 is passed as the id.
            val validUntilInSecond = message["validUntil"]?.toLongOrNull();
            validUntilInSecond?.let { validUntil ->
                if (validUntil > 0L) {
                    galsatiaDatabase.tripDao.linkFileAsset(itinerary?.id ?: -1, validUntil)
                    firebaseManager.sendCurrentAnalyticsEvent(
                            R.string.ga_event_category_refresh,
                            R.string.ga_event_action_donotdisturb_update,
                            label = message["referenceNumber"])
                }
            }

        } else {
            // The whole data map is logged so the unmatched push can be inspected.
            LogUtils.logThrowable(Exception("Push not handled: $message"))
        }
    }

    override fun onNewToken(token: String) {
    }

    override fun onCreate() {
        // Injection must come first so the fields are set before the service handles any message.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * Returns the Long from insertNotification, which callers use as the notification id for
     * linking message rows and events.
     */
    private fun insertFlightNotification(text: String, itineraryId: Long, flightNumberId: Int): Long {
        val notification = createFlightNotification(text, itineraryId, flightNumberId)
        return galsatiaDatabase.activityDao.insertNotification(notification)
    }

    /**
     * createdAt and notifiedAt share one current-time reading, and new rows start unread.
     */
    private fun insertNotification(type: NotificationType, text: String, itineraryId: Long): Long {
        val createDate = System.currentTimeMillis()
        val notification = Notification(
                createdAt = createDate,
                type = type,
                content = text,
                isRead = false,
                itinerary = itineraryId,
                notifiedAt = createDate
        )
        return galsatiaDatabase.activityDao.insertNotification(notification)
    }

    /**
     * Called once per itinerary under an inspiration, so the same notification id is shared by
     * several message rows.
     */
    private fun insertInspirationMessage(itineraryId: Long, notificationId: Long, text: String, date: Long) {
        val message = DbMessage(itineraryId = itineraryId, notificationId = notificationId, text = text, timestamp = date, type = MessageType.NOTIFICATION)
        galsatiaDatabase.voucherDao.insertMessage(message)
    }

    /**
     * Unlike insertNotification, both times come from the push's sent time, and the row is linked
     * to the inspiration instead of an itinerary.
     */
    private fun insertOverlayNotification(inspirationId: Long, text: String, sentTimeStamp: Long): Long {
        val notification = Notification(
                createdAt = sentTimeStamp,
                type = NotificationType.OVERLAY,
                content = text,
                inspiration = inspirationId,
                notifiedAt = sentTimeStamp
        )
        return galsatiaDatabase.activityDao.insertNotification(notification)
    }

}
