package galsatia.com.galsatia.components.database.dao

import common.Optional
import common.optional
import database.toNotificationName
import entity.DbNotification
import app.entity.DbPostNotification
import org.joda.time.DateTime
import r9.a_2
import r9.t_2
import galsatia.pgs.com.galsatia.components.network.model.messaging.NotificationData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * Default methods build on the abstract queries. observeNotificationsToSend turns each stored
 * timestamp, in epoch millis, into an ISO-8601 string in the default time zone: 0 in a UTC zone
 * gives 1970-01-01T00:00:00.000Z. When type is null the name is null, and when url is null no
 * NotificationData is attached.
 */
interface NotificationDao {

    fun insertNotification(post: DbNotification): Long

    fun setNotificationStatus(status: Int, id: Long)

    fun insertRelativeNotification(
        itineraryId: Long,
        notificationId: Long,
        title: String,
        text: String,
        fromDay: Long?,
        toDay: Long?,
        relativeTo: RelativeTo
    )

    fun updateNotificationText(
        id: Long,
        title: String,
        text: String
    )

    fun observeNotificationById(id: Long): t_2<DbNotification>

    fun getNotificationsOfType(itineraryId: Long, type: NotificationType): List<DbNotification>

    fun getAllNotificationsOfType(type: NotificationType): List<DbNotification>

    fun insertNotificationAsync(notification: DbNotification): a_2

    fun deleteNotificationById(id: Long)

    fun countNotifications(itineraryId: Long, type: Long): Int

    fun getNotification(itineraryId: Long, type: NotificationType): DbNotification?

    fun getNotificationForItinerary(itineraryId: Long, id: Long): DbNotification?

    fun markAllNotificationsRead(itineraryId: Long)

    fun hasSentNotifications(ids: List<Long>, type: NotificationType): Boolean

    fun deleteNotificationsForItinerary(itineraryId: Long): a_2

    fun getNotificationById(id: Long): DbNotification?

    fun clearSentNotifications(itineraryId: Long): a_2

    fun getNotificationsByType(itineraryId: Long, type: NotificationType): List<DbNotification>

    fun observeNotificationsForItinerary(itineraryId: Long): t_2<List<DbPostNotification>>

    fun deleteNotificationsByType(itineraryId: Long, type: NotificationType)

    /**
     * Takes exactly three types; to match fewer, the same type has to be passed more than once.
     */
    fun observeNotificationsByTypes(itineraryId: Long, type: NotificationType, type2: NotificationType, type3: NotificationType): t_2<List<DbNotification>>

    fun updateNotification(notification: DbNotification)

    fun insertNotificationDetails(itineraryId: Long, title: String, content: String, latitude: Double?, longitude: Double?, fromDay: Long?, toDay: Long?, url: String?)

    /**
     * A missing notification of this type comes out as an Optional rather than a null value.
     */
    fun observeNotification(itineraryId: Long, type: NotificationType): t_2<Optional<DbNotification>>
            = t_2.p { getNotification(itineraryId, type).optional() }

    // An empty list yields an empty optional
    fun observeNotificationsToSend(itineraryId: Long): t_2<Optional<List<PostNotification>>> =
            observeNotificationsForItinerary(itineraryId).r { list ->
                (if (list.isEmpty()) null else list.map { notification ->
                    PostNotification(
                            notification.id,
                            DateTime(notification.timestamp).toDateTimeISO().toString(),
                            notification.type?.let{ toNotificationName(it).value },
                            notification.content,
                            notification.url?.let { NotificationData(it) }
                    )
                } ).optional()
            }


}
