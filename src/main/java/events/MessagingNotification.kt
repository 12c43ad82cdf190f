package events

/** Posted on the EventBus when a chat message from the operator arrives while the app is visible. */
class MessagingNotification(val notificationId: Long, val itineraryId: Long, val message: String)
