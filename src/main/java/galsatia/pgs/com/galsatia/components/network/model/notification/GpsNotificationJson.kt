/*
 * Decodes one location-based notification and converts it into a Notification entity tied to an
 * itinerary. The coordinates, start day and location name are private, so they leave this class
 * only through toNotification, while toDay is public so NotificationsResponse can drop expired
 * entries before converting.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification
import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType

class GpsNotificationJson : BaseNotificationJson() {

    @SerializedName("latitude") private var latitude: Double = 0.0

    @SerializedName("longitude") private var longitude: Double = 0.0

    @SerializedName("fromDay") private var fromDay: Long = 0

    @SerializedName("toDay") var toDay: Long = 0

    @SerializedName("locationName") private var locationName: String? = null

    /**
     * A missing content becomes an empty string, while url and locationName pass through as null;
     * the type is always GPS.
     */
    fun toNotification(itinerary: Itinerary): Notification {
        return Notification(
            itinerary = itinerary.id,
            backendId = id,
            content = content ?: "",
            type = NotificationType.GPS,
            latitude = latitude,
            longitude = longitude,
            fromDay = fromDay,
            toDay = toDay,
            locationName = locationName,
            url = url
        )
    }

    override fun toString(): String {
        return ("GpsNotificationJson{"
            + "latitude=" + latitude
            + ", longitude=" + longitude
            + ", fromDay=" + fromDay
            + ", toDay=" + toDay
            + '}')
    }
}
