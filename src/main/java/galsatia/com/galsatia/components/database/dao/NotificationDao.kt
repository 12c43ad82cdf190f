/*
 * Declares the storage contract for itinerary notifications, with default methods that wrap the
 * abstract queries in RxJava types or block on them. observeNotificationsToSend turns each stored
 * post notification into a PostNotification. Its timestamp becomes an ISO-8601 string through Joda
 * DateTime, and its type, when present, becomes a name through toNotificationName. A url, when
 * present, is wrapped in NotificationData. The remaining defaults are lazy or blocking aliases of
 * the abstract methods.
 */
package galsatia.com.galsatia.components.database.dao

import app.resource.Resource
import app.resource.optional
import app.entity.Notification as DbNotification
import app.itinerary.data.toNotificationName
import app.entity.DbPostNotification
import org.joda.time.DateTime
import io.reactivex.Completable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.network.model.messaging.NotificationData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

interface NotificationDao {

    fun insertNotification(post: DbNotification): Long

    /** Stores when the notification was shown (notifiedAt, epoch millis). */
    fun setNotificationStatus(id: Int, notifiedAt: Long)

    fun insertRelativeNotification(
        itineraryId: Long,
        notificationId: Long,
        title: String,
        text: String?,
        fromDay: Long?,
        toDay: Long?,
        relativeTo: RelativeTo?
    )

    fun updateNotificationText(
        id: Long,
        title: String,
        text: String?
    )

    fun observeNotificationById(id: Long): Single<DbNotification>

    fun getNotificationsOfType(itineraryId: Long, type: NotificationType): List<DbNotification>

    fun getAllNotificationsOfType(type: NotificationType): List<DbNotification>

    fun update(notification: DbNotification): Completable

    fun deleteNotification(notification: DbNotification)

    fun deleteNotificationById(id: Long)

    fun countNotifications(itineraryId: Long, type: Long): Int

    fun getNotification(itineraryId: Long, type: NotificationType): DbNotification?

    fun getNotificationForItinerary(itineraryId: Long, id: Long): DbNotification?

    fun markAllNotificationsRead(itineraryId: Long)

    fun hasSentNotifications(ids: List<Long>, type: NotificationType): Boolean

    fun deleteByItinerary(itineraryId: Long)

    fun markAsRead(notificationId: Long): Completable

    fun resetNotified(itineraryId: Long, type: NotificationType)

    fun getNotificationById(id: Long): DbNotification?

    fun clearSentNotifications(itineraryId: Long): Completable

    fun getNotificationsByType(itineraryId: Long, type: NotificationType): List<DbNotification>

    fun observeNotificationsForItinerary(itineraryId: Long): Single<List<DbPostNotification>>

    fun deleteNotificationsByType(itineraryId: Long, type: NotificationType)

    fun observeNotificationsByTypes(itineraryId: Long, type: NotificationType, type2: NotificationType, type3: NotificationType): Single<List<DbNotification>>

    /**
     * Blocks the caller until update completes and rethrows its error, for callers outside an Rx
     * chain.
     */
    fun updateNotification(notification: DbNotification) = update(notification).blockingAwait()

    fun insertNotificationDetails(itineraryId: Long, title: String, content: String?, latitude: Double?, longitude: Double?, fromDay: Long?, toDay: Long?, url: String?)

    /**
     * The lookup runs on subscription; a missing row still gives a successful Single, with the
     * null wrapped by optional().
     */
    fun observeNotification(itineraryId: Long, type: NotificationType): Single<Resource<DbNotification>>
            = Single.fromCallable { getNotification(itineraryId, type).optional() }

    // An empty list yields an empty optional
    fun observeNotificationsToSend(itineraryId: Long): Single<Resource<List<PostNotification>>> =
            observeNotificationsForItinerary(itineraryId).map { list ->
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

    fun deleteForItinerary(itineraryId: Long) = deleteByItinerary(itineraryId)
    fun getNotifications(itineraryId: Long, type: NotificationType, type2: NotificationType, type3: NotificationType) = observeNotificationsByTypes(itineraryId, type, type2, type3)
    fun deleteByType(itineraryId: Long, type: NotificationType) = deleteNotificationsByType(itineraryId, type)
    /**
     * Deletion runs once per subscription, not when this method is called; removeById below does
     * the same.
     */
    fun deleteById(id: Long): Completable = Completable.fromAction { deleteNotificationById(id) }
    fun removeById(id: Long): Completable = Completable.fromAction { deleteNotificationById(id) }
}
