package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification2
import g8.c_2
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

data class NotificationsResponse(
    @c_2("gpsNotifications") private val gpsNotifications: List<GpsNotificationJson> = emptyList(),
    @c_2("timedNotifications") private val timedNotifications: List<TimeNotificationJson> = emptyList(),
    @c_2("overlayNotification") val autoopeningNotification: TimeNotificationJson? = null
) {
    fun buildNotifications(itinerary: Itinerary): List<Notification2> {
        val currentTimeMillis = itinerary.w().time
        // toDay is treated as seconds and currentTimeMillis as milliseconds, so 1_700_000_000
        // becomes 1_700_000_000_000. The comparison is strict, so an entry ending exactly now is
        // dropped.
        var filteredNotifications = gpsNotifications
            .filter { it.toDay * 1000 > currentTimeMillis }
            .map { it.toNotification(itinerary) }
        // Timed notifications are not filtered. The result lists GPS entries first, then timed
        // ones.
        filteredNotifications += timedNotifications
            .map { it.toNotification(itinerary) }

        // A missing overlay adds nothing. When present, it is appended last with the AUTOOPENING
        // type.
        autoopeningNotification
            ?.let {
                val toNotification = it.toNotification(itinerary, NotificationType.AUTOOPENING)
                filteredNotifications += toNotification
            }

        LogUtils.logInfo(NotificationsResponse::class.java, "Filtered notifications list size: ${filteredNotifications.size}")
        return filteredNotifications
    }
}
