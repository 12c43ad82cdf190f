/*
 * Stores notifications from JSON for an itinerary. A notification is new unless a row with the
 * same backendId and itinerary id exists. New ones are inserted; existing ones are patched
 * according to their type. syncNotifications passes each notification through storeNotification in
 * order and discards the returned flag. TIME and AUTOOPENING notifications get a timestamp from
 * computeTimestamp and the user's data; past ones have notifiedAt set before insert.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import app.entity.Notification
import app.entity.computeTimestamp
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.System.currentTimeMillis
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Singleton
class NotificationSync @Inject constructor(private val database: GalsatiaDatabase) {

    fun saveNotifications(jsonNotifications: List<Notification>, itinerary: Itinerary) = syncNotifications(jsonNotifications, itinerary)

    /**
     * Emits the same notification objects it received, after storeNotification has set fields on
     * them such as createdAt and, for due ones, notifiedAt.
     */
    fun syncNotifications(
        jsonNotifications: List<Notification>, itinerary: Itinerary): Single<List<Notification>> =
            Observable.fromIterable(jsonNotifications)
                    .map { jsonNotification ->
                        jsonNotification.also { storeNotification(it, itinerary) }
                    }
                    .toList()

    // Returns true when a newly stored time-based notification is already due.
    fun storeNotification(jsonNotification: Notification, itinerary: Itinerary): Boolean =
            if (jsonNotification.backendId == null ||
                    database.activityDao.countNotifications(jsonNotification.backendId!!, itinerary.id.toLong()) == 0)
                /**
                 * A notification without a backendId always takes this insert path, so every sync
                 * inserts it again.
                 */
                jsonNotification.run {
                    val timestamp = when (type) {
                        NotificationType.TIME,
                        NotificationType.AUTOOPENING -> jsonNotification.computeTimestamp(itinerary, database.directoryDao.getUserData(itinerary.id.toLong()))
                        else -> null
                    }
                    // For example, a timestamp one second before now sets notifiedAt to that
                    // timestamp and returns true. A future or null timestamp returns false and
                    // leaves notifiedAt unchanged.
                    val alreadyDue = if (timestamp != null) {
                        @Suppress("RedundantIf")
                        if (timestamp < currentTimeMillis())
                            true.also { jsonNotification.notifiedAt = timestamp }
                        else false
                    } else false
                    // The local insert time is kept as createdAt; deliveryAt stays what the JSON
                    // held.
                    createdAt = currentTimeMillis()
                    database.activityDao.insertNotification(jsonNotification)
                    alreadyDue
                }
            else {
                // Only SQLException is caught on this path, and updating an existing notification
                // always returns false.
                try {
                    when (jsonNotification.type) {
                        // GPS notifications have their details rewritten by backendId alone, with
                        // no itinerary id and no check for changes.
                        NotificationType.GPS -> database.activityDao.insertNotificationDetails(
                                jsonNotification.backendId!!,
                                jsonNotification.content,
                                jsonNotification.url,
                                jsonNotification.latitude,
                                jsonNotification.longitude,
                                jsonNotification.fromDay,
                                jsonNotification.toDay,
                                jsonNotification.locationName
                        )
                        // Time-based notifications are rewritten only when the stored copy differs
                        // in content, url, showAt, deliveryAt or relativeTo.
                        NotificationType.TIME,
                        NotificationType.AUTOOPENING -> jsonNotification.backendId?.let { backendId ->
                            if (database.activityDao.getNotificationForItinerary(backendId, itinerary.id.toLong()).isNotificationChanged(jsonNotification)) {
                                database.activityDao.insertRelativeNotification(
                                        jsonNotification.backendId!!,
                                        itinerary.id.toLong(),
                                        jsonNotification.content,
                                        jsonNotification.url,
                                        jsonNotification.showAt,
                                        jsonNotification.deliveryAt,
                                        jsonNotification.relativeTo
                                )
                            }
                        } ?: LogUtils.logThrowable(Exception("Backend notification without id: $jsonNotification"))
                        else -> database.activityDao.updateNotificationText(jsonNotification.backendId!!, jsonNotification.content, jsonNotification.url)
                    }
                } catch (throwable: SQLException) {
                    LogUtils.logThrowable(throwable)
                }
                false
            }

    /**
     * A missing stored notification counts as unchanged, so nothing is written for it.
     */
    fun Notification?.isNotificationChanged(jsonNotification: Notification) =
            this != null && (content != jsonNotification.content ||
                    url != jsonNotification.url ||
                    showAt != jsonNotification.showAt ||
                    deliveryAt != jsonNotification.deliveryAt ||
                    relativeTo != jsonNotification.relativeTo)

}
