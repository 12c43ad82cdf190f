package events

/**
 * Posted on the EventBus when an inspiration overlay notification arrives while the app is visible.
 * url is the inspiration's reference code.
 */
class AutoOpeningNotificationEvent(
    val url: String,
    val notificationId: Long,
    val message: String,
    val itineraryId: Long? = null
)
