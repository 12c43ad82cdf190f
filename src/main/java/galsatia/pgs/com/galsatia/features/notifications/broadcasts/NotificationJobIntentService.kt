/*
 * Handles work from NotificationBroadcastReceiver by showing either a stored notification or a
 * 24-hour flight reminder. onHandleWork checks the notification id first, then the flight id, and
 * logs an exception if neither is present. Each async lookup ends in handleNotificationData or
 * handleFlightReminder. While the app is active, these post an EventBus event so an open activity
 * can show it in-app; otherwise SystemNotificationHelper shows a system notification. Lookup
 * errors are dropped without logging.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import dagger.android.AndroidInjection
import app.entity.Notification as Notification2
import events.AutoOpeningNotificationEvent
import events.FlightReminderEvent
import events.FlightReminderResult
import events.SingleNotification
import javax.inject.Inject
import app.notifications.scheduler.NotificationScheduler
import app.notifications.scheduler.SystemNotificationHelper
import org.greenrobot.eventbus.EventBus
import app.background.LastLoginStore
import io.reactivex.disposables.CompositeDisposable
import galsatia.pgs.com.galsatia.components.base.app.BaseApp
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class NotificationJobIntentService : JobIntentService() {

    companion object {
        fun enqueue(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context,
                NotificationJobIntentService::class.java, 10003, work)
        }
    }

    @Inject
    lateinit var notificationsHelper: NotificationScheduler

    @Inject
    lateinit var systemNotificationHelper: SystemNotificationHelper

    @Inject
    lateinit var db: AppDatabase

    @Inject
    lateinit var settings: LastLoginStore

    private val disposables = CompositeDisposable()

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        LogUtils.logInfo(NotificationJobIntentService::class.java, "Notification broadcast received.")
        // -1 means the extra is absent. An intent carrying both extras is handled as a
        // notification, because this branch returns first.
        val notificationId = intent.getLongExtra("EXTRA_NOTIFICATION_ID", -1L)

        if (notificationId != -1L) {
            LogUtils.logInfo(NotificationJobIntentService::class.java, "notificationId: " + notificationId)

            val d1 = notificationsHelper.displayNotificationAsync(notificationId)
                .subscribe(this::handleNotificationData, this::ignoreNotificationError)

            disposables.add(d1)
            return
        }

        val flightId = intent.getIntExtra("EXTRA_FLIGHT_24H_REMINDER_FLIGHT_ID", -1)

        if (flightId != -1) {
            // A missing itinerary id defaults to -1 and is passed to buildFlightReminderAsync as
            // is.
            val itineraryId = intent.getLongExtra("EXTRA_FLIGHT_24H_REMINDER_ITINERARY_ID", -1)

            val d2 = notificationsHelper.buildFlightReminderAsync(flightId, itineraryId)
                .subscribe(this::handleFlightReminder, this::ignoreFlightReminderError)

            disposables.add(d2)
            return
        }

        LogUtils.logThrowable(Exception("No notificationId or flightId"))
    }

    private fun handleNotificationData(triple: Triple<Itinerary?, Notification2, NotificationVM>) {
        val i = triple.first
        val n = triple.second
        val vm = triple.third

        // The cast assumes the application object is a BaseApp.
        val appIsVisible = (applicationContext as BaseApp).isActive

        if (appIsVisible) {
            // The checks run in order, and a failed one only logs, with no event posted. The check
            // i?.leadName == null also covers a null i, which is why the else branch can use i as
            // non-null.
            when {
                n.itinerary == null -> LogUtils.logThrowable(Exception("Itinerary is null in notification: ${n.content}"))
                i?.leadName == null -> LogUtils.logThrowable(Exception("Lead name is null in notification: ${n.content}"))
                else -> {
                    LogUtils.logInfo(NotificationJobIntentService::class.java, "Activity is visible, sending event to show dialog.")

                    if (n.type == NotificationType.AUTOOPENING) {
                        // Empty content falls back to fixed text only for the in-app event. The
                        // system-notification branch passes n.content unchanged.
                        val content = if (n.content.isNotEmpty()) n.content else "New information available"
                        val reference = i.inspiration.referenceCode
                        val notificationId = n.id
                        EventBus.getDefault().post(AutoOpeningNotificationEvent(reference, notificationId, content, i.id))
                    } else {
                        EventBus.getDefault().post(SingleNotification(i.id, vm))
                    }
                }
            }
        } else {
            LogUtils.logInfo(NotificationJobIntentService::class.java, "Showing system notification: ${n.content}")
            if (n.type == NotificationType.AUTOOPENING) {
                // If the itinerary or its reference code is null, no system notification is shown
                // for an auto-opening type.
                i?.inspiration?.referenceCode?.let { reference ->
                    systemNotificationHelper.showAutoOpeningNotification(n.id, n.content, reference, i to null, true)
                }
            } else {
                systemNotificationHelper.showNotification(i, n, vm)
            }
        }
    }

    private fun handleFlightReminder(result: FlightReminderResult) {
        // This makes the same active-or-not choice as handleNotificationData, but reads it through
        // BaseApp.getInstance() instead of applicationContext.
        if (!BaseApp.getInstance().isActive) {
            systemNotificationHelper.showFlightReminder(result)
        } else {
            EventBus.getDefault().post(FlightReminderEvent(result))
        }
    }

    private fun ignoreNotificationError(e: Throwable) {

    }

    private fun ignoreFlightReminderError(e: Throwable) {

    }
}
