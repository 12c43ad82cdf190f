package events

/** Posted on the EventBus when a flight status push arrives while the app is visible. */
class FlightUpdateNotification(val notification: FlightReminderResult) {
    val update: FlightReminderResult get() = notification
}
