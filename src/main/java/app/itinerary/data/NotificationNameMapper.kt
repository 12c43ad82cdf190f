/*
 * Maps each NotificationType to the NotificationName of the same name.
 */
package app.itinerary.data

import galsatia.com.galsatia.components.database.dao.NotificationName
import galsatia.pgs.com.galsatia.model.NotificationType

/**
 * The when has no else branch, so a new NotificationType case will not compile until it is mapped
 * here.
 */
fun NotificationType.toNotificationName(): NotificationName = when(this) {
    NotificationType.GPS -> NotificationName.GPS
    NotificationType.TIME -> NotificationName.TIME
    NotificationType.OVERLAY -> NotificationName.OVERLAY
    NotificationType.FORCE_UPDATE -> NotificationName.FORCE_UPDATE
    NotificationType.FLIGHTS -> NotificationName.FLIGHTS
    NotificationType.AUTOOPENING -> NotificationName.AUTOOPENING
    NotificationType.NOTIFY -> NotificationName.NOTIFY
}

/**
 * Both functions would compile to the static signature toNotificationName(NotificationType), so
 * Java sees this one as notificationNameOf.
 */
@JvmName("notificationNameOf")
fun toNotificationName(type: NotificationType): NotificationName = type.toNotificationName()
