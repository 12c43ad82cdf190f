package events

/** Posted on the EventBus when an operator notification arrives while the app is visible. */
class GeneralNotification(val message: String, val notificationId: Long, val itineraryId: Long)
