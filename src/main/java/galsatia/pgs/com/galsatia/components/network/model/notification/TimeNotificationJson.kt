/*
 * Decodes one timed notification and converts it into a Notification entity; NotificationsResponse
 * also uses it for the overlay entry under a different type.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification
import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

class TimeNotificationJson : BaseNotificationJson() {

    @SerializedName("showAt") private var showAt: Long = 0L

    @SerializedName("deliveryAt") private var deliveryAt: Long = 0L

    /**
     * This field has no SerializedName key, unlike the other fields.
     */
    var relativeTo: String? = null

    /**
     * type defaults to TIME; showAt and deliveryAt are copied unchanged, and a null content
     * becomes an empty string.
     */
    fun toNotification(itinerary: Itinerary, type: NotificationType = NotificationType.TIME): Notification {
        return Notification(
            itinerary = itinerary.id,
            backendId = id,
            content = content ?: "",
            url = url,
            showAt = showAt,
            deliveryAt = deliveryAt,
            relativeTo = relativeTo?.let {
                // A null relativeTo stays null, a string equal to END's or ABSOLUTE's value picks
                // that constant, and any other string falls back to START.
                when (it) {
                    RelativeTo.END.value -> RelativeTo.END
                    RelativeTo.ABSOLUTE.value -> RelativeTo.ABSOLUTE
                    else -> RelativeTo.START
                }
            },
            type = type
        )
    }

    override fun toString(): String {
        return ("TimeNotificationJson{"
            + "showAt=" + showAt
            + ", deliveryAt=" + deliveryAt
            + '}')
    }
}
