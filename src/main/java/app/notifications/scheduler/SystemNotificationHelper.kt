package app.notifications.scheduler

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.appex.oliverstravels.R
import events.FlightReminderResult
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import javax.inject.Inject
import javax.inject.Singleton
import app.entity.Notification as StoredNotification

/**
 * Builds the system notifications shown while the app is not in front, on the channels the
 * application creates, and the notification of the foreground download/refresh services.
 */
@Singleton
class SystemNotificationHelper @Inject constructor(
    private val context: Context,
    private val notificationManager: NotificationManager
) {

    /** The ongoing notification a download or refresh service shows while it runs in the foreground. */
    fun createForegroundNotification(): Notification {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PENDING_FLAGS)
        return NotificationCompat.Builder(context, context.getString(R.string.app_data_refresh_notification_channel_id))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.foreground_refresh_text))
            .setContentIntent(pendingIntent)
            .setColor(ContextCompat.getColor(context, R.color.accent_color))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * A timed or GPS notification of a trip. Tapping it opens its link when it has one, otherwise
     * the trip's messages, where the notification is listed.
     */
    fun showNotification(itinerary: Itinerary?, notification: StoredNotification, vm: NotificationVM) {
        val channel = if (notification.type == NotificationType.GPS) R.string.gps_notification_channel_id
        else R.string.timed_notification_channel_id
        val requestCode = notification.id.toInt()
        val pendingIntent = vm.uri?.let { uri ->
            PendingIntent.getActivity(context, requestCode, Intent(Intent.ACTION_VIEW, uri), PENDING_FLAGS)
        } ?: messagesIntent(itinerary?.id ?: notification.itinerary, requestCode)
        show(requestCode, channel, vm.content, pendingIntent)
    }

    /** An inspiration that opens by itself (overlay notification). */
    fun showAutoOpeningNotification(
        notificationId: Long,
        text: String,
        refCode: String,
        loggedEntry: Pair<Itinerary?, Inspiration?>,
        shouldSwitch: Boolean
    ) = showInspirationNotification(notificationId, text, refCode, loggedEntry, shouldSwitch)

    /** News about an inspiration; tapping it opens that inspiration. */
    fun showInspirationNotification(
        notificationId: Long,
        text: String,
        refCode: String,
        loggedEntry: Pair<Itinerary?, Inspiration?>,
        shouldSwitch: Boolean
    ) {
        val pendingIntent = InspirationsActivity.createNotificationIntent(
            context, refCode, text, notificationId, loggedEntry, shouldSwitch
        )
        show(notificationId.toInt(), R.string.inspiration_notification_channel_id, text, pendingIntent)
    }

    /** The reminder shown a day before a flight; tapping it opens the flight. */
    fun showFlightReminder(result: FlightReminderResult) = showFlightNotification(result)

    /** A flight status change pushed by the server; tapping it opens the flight. */
    fun showFlightNotification(result: FlightReminderResult) {
        val pendingIntent = FlightDetailsActivity.getPendingIntent(context, result)
        show(result.notificationId.toInt(), R.string.flights_data_notification_channel_id, result.notificationText, pendingIntent)
    }

    /** A chat message from the operator; tapping it opens the trip's messages. */
    fun showMessageNotification(itineraryId: Long, text: String) {
        val requestCode = MESSAGE_ID_OFFSET + itineraryId.toInt()
        show(requestCode, R.string.messaging_notification_channel_id, text, messagesIntent(itineraryId, requestCode))
    }

    /** A notification the operator sent about the trip; tapping it opens the trip's messages. */
    fun showItineraryNotification(itineraryId: Long, text: String) {
        val requestCode = ITINERARY_ID_OFFSET + itineraryId.toInt()
        show(requestCode, R.string.other_notification_channel_id, text, messagesIntent(itineraryId, requestCode))
    }

    private fun messagesIntent(itineraryId: Long?, requestCode: Int): PendingIntent {
        val stackBuilder = TaskStackBuilder.create(context)
        val home = Intent(context, MainActivity::class.java)
        val messages = Intent(context, MessagesActivity::class.java)
        itineraryId?.let {
            home.putExtra(EXTRA_INTENT_ID, it)
            messages.putExtra(EXTRA_INTENT_ID, it)
        }
        stackBuilder.addNextIntent(home)
        stackBuilder.addNextIntent(messages)
        return stackBuilder.getPendingIntent(requestCode, PENDING_FLAGS)!!
    }

    private fun show(id: Int, @StringRes channelId: Int, text: String, pendingIntent: PendingIntent) {
        val notification = NotificationCompat.Builder(context, context.getString(channelId))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setColor(ContextCompat.getColor(context, R.color.accent_color))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .build()
        notificationManager.notify(id, notification)
    }

    companion object {
        private const val EXTRA_INTENT_ID = "EXTRA_INTENT_ID"
        private const val MESSAGE_ID_OFFSET = 200000
        private const val ITINERARY_ID_OFFSET = 300000
        private const val PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
