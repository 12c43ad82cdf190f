package events

/** Posted on the EventBus when a 24 h flight reminder fires while the app is visible. */
class FlightReminderEvent(val notification: FlightReminderResult) {
    val reminder: FlightReminderResult get() = notification
}
