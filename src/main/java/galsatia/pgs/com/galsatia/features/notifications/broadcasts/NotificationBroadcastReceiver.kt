/*
 * Builds the intents aimed at this receiver and hands each one it receives to
 * NotificationJobIntentService. One kind of intent carries a notification id; the other carries a
 * flight id and an itinerary id.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationBroadcastReceiver : BroadcastReceiver() {
    companion object IntentFactory {
        fun createFlightReminderIntent(context: Context, flightId: Int, itineraryId: Long): Intent {
            // These extra keys must match the ones read in
            // NotificationJobIntentService.onHandleWork. The flight id is an Int and the itinerary
            // id a Long, and they are read back with the same types.
            val intent = Intent(context, NotificationBroadcastReceiver::class.java)
            intent.putExtra("EXTRA_FLIGHT_24H_REMINDER_FLIGHT_ID", flightId)
            intent.putExtra("EXTRA_FLIGHT_24H_REMINDER_ITINERARY_ID", itineraryId)
            return intent
        }

        fun createNotificationIntent(context: Context, notificationId: Long): Intent {
            val intent = Intent(context, NotificationBroadcastReceiver::class.java)
            intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId)
            return intent
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        NotificationJobIntentService.enqueue(context, intent)
    }
}
