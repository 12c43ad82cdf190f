package galsatia.pgs.com.galsatia.components.network.model.notification

import app.entity.Notification2
import g8.c_2
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

class TimeNotificationJson : BaseNotificationJson() {

    @c_2("showAt") private var showAt: Long = 0L

    @c_2("deliveryAt") private var deliveryAt: Long = 0L

    /**
     * This field has no c_2 key, unlike the other fields.
     */
    var relativeTo: String? = null

    /**
     * The type defaults to TIME. The overlay notification passes AUTOOPENING instead.
     */
    fun toNotification(itinerary: Itinerary, type: NotificationType = NotificationType.TIME): Notification2 {
        return Notification2(
            itineraryId = itinerary.o(),
            id = id,
            content = content ?: "",
            imageUrl = url,
            showAt = showAt,
            deliveryAt = deliveryAt,
            relativeTo = relativeTo?.let {
                // A null relativeTo stays null. Any value other than the END or ABSOLUTE strings
                // falls back to START.
                when (it) {
                    RelativeTo.END.value -> RelativeTo.END
                    RelativeTo.ABSOLUTE.value -> RelativeTo.ABSOLUTE
                    else -> RelativeTo.START
                }
            },
            notificationType = type
        )
    }

    override fun toString(): String {
        return ("TimeNotificationJson{"
            + "showAt=" + showAt
            + ", deliveryAt=" + deliveryAt
            + '}')
    }
}
