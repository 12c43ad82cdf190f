/*
 * Merges the GPS, timed and optional overlay notifications of one response into a single list of
 * Notification entities for an itinerary and logs its size. Only GPS entries are filtered by time,
 * and the order is GPS, then timed, then the overlay entry.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification
import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

data class NotificationsResponse(
    @SerializedName("gpsNotifications") private val gpsNotifications: List<GpsNotificationJson> = emptyList(),
    @SerializedName("timedNotifications") private val timedNotifications: List<TimeNotificationJson> = emptyList(),
    @SerializedName("overlayNotification") val autoopeningNotification: TimeNotificationJson? = null
) {
    fun toNotifications(itinerary: Itinerary): List<Notification> {
        val currentTimeMillis = System.currentTimeMillis()
        // toDay is multiplied by 1000 before comparing with the millisecond clock, so it is read
        // as seconds: toDay 1500 gives 1,500,000 ms and is kept only if that is later than now, so
        // an entry ending exactly now is dropped.
        var filteredNotifications = gpsNotifications
            .filter { it.toDay * 1000 > currentTimeMillis }
            .map { it.toNotification(itinerary) }
        filteredNotifications += timedNotifications
            .map { it.toNotification(itinerary) }

        // The overlay entry reuses the timed conversion but is typed AUTOOPENING; when it is
        // absent nothing is added.
        autoopeningNotification
            ?.let {
                val toNotification = it.toNotification(itinerary, NotificationType.AUTOOPENING)
                filteredNotifications += toNotification
            }

        LogUtils.logInfo(NotificationsResponse::class.java, "Filtered notifications list size: ${filteredNotifications.size}")
        return filteredNotifications
    }
}
