package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification2
import g8.c_2
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType

/**
 * toDay stays public because NotificationsResponse reads it to filter out expired entries.
 */
class GpsNotificationJson : BaseNotificationJson() {

    @c_2("latitude") private var latitude: Double = 0.0

    @c_2("longitude") private var longitude: Double = 0.0

    @c_2("fromDay") private var fromDay: Long = 0

    @c_2("toDay") var toDay: Long = 0

    @c_2("locationName") private var locationName: String? = null

    fun toNotification(itinerary: Itinerary): Notification2 {
        // A null content becomes an empty string, and url is passed on as imageUrl.
        return Notification2(
            itineraryId = itinerary.o(),
            id = id,
            content = content ?: "",
            notificationType = NotificationType.GPS,
            latitude = latitude,
            longitude = longitude,
            fromDay = fromDay,
            toDay = toDay,
            locationName = locationName,
            imageUrl = url
        )
    }

    /**
     * This omits locationName and the inherited id, content and url.
     */
    override fun toString(): String {
        return ("GpsNotificationJson{"
            + "latitude=" + latitude
            + ", longitude=" + longitude
            + ", fromDay=" + fromDay
            + ", toDay=" + toDay
            + '}')
    }
}
