/*
 * Converts three enums to and from the primitive values Room stores. Writing stores each enum's
 * value property, and reading matches the stored value against each known constant.
 */
package app.data

import androidx.room.TypeConverter
import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

class EnumConverters {
    @TypeConverter
    fun messageTypeToString(type: MessageType?) = type?.value

    @TypeConverter
    fun notificationTypeToInt(type: NotificationType?) = type?.value

    @TypeConverter
    fun relativeToString(to: RelativeTo?) = to?.value

    @TypeConverter
    fun parseMessageType(s: String?) = when (s) {
        MessageType.SENT.value -> MessageType.SENT
        MessageType.RECEIVED.value -> MessageType.RECEIVED
        MessageType.NOTIFICATION.value -> MessageType.NOTIFICATION
        else -> null
    }

    @TypeConverter
    fun parseNotificationType(integer: Int?) = when (integer){
        NotificationType.GPS.value -> NotificationType.GPS
        NotificationType.TIME.value -> NotificationType.TIME
        NotificationType.OVERLAY.value -> NotificationType.OVERLAY
        NotificationType.AUTOOPENING.value -> NotificationType.AUTOOPENING
        NotificationType.FORCE_UPDATE.value -> NotificationType.FORCE_UPDATE
        NotificationType.FLIGHTS.value -> NotificationType.FLIGHTS
        NotificationType.NOTIFY.value -> NotificationType.NOTIFY
        else -> null
    }

    @TypeConverter
    fun parseRelativeTo(s: String?) = when (s) {
        RelativeTo.START.value -> RelativeTo.START
        RelativeTo.END.value -> RelativeTo.END
        RelativeTo.ABSOLUTE.value -> RelativeTo.ABSOLUTE
        else -> null
    }
}
