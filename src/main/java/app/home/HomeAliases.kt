package app.home

import app.entity.Notification
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.model.assets.Document

// The names MainViewModel uses for members that are named differently on the classes.

/** When the notification was opened (its notifiedAt). */
var Notification.openedAt: Long
    get() = notifiedAt
    set(value) { notifiedAt = value }

/** Whether the notification was opened (its isRead). */
var Notification.isOpened: Boolean
    get() = isRead
    set(value) { isRead = value }

val GalsatiaApiException.statusCode: Int get() = status

val Document.webPageUrl: String? get() = webpageUrl
