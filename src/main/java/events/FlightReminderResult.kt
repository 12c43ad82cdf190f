package events

/** A flight notification the user can open: its text, the stored notification, the flight and its trip. */
data class FlightReminderResult(
    val notificationText: String,
    val notificationId: Long,
    val flightId: Int,
    val itineraryId: Long
) {
    /** The text shown in the dialog or notification. */
    val message: String get() = notificationText
}
