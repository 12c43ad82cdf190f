package events

/**
 * Posted on the EventBus when an inspiration overlay notification arrives while the app is visible.
 * url is the inspiration's reference code; itineraryId is the trip it was shown for (0 when none).
 */
class AutoOpeningNotificationEvent(
    val url: String,
    val notificationId: Long,
    val message: String,
    val itineraryId: Long = 0L
)
