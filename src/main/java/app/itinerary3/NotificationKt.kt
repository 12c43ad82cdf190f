package app.itinerary3

import app.entity.Notification
import galsatia.pgs.com.galsatia.model.NotificationType

fun createFlightNotification(message: String,
                             itineraryId: Long,
                             flightNumber: Int
): Notification {
    val millis = System.currentTimeMillis()
    // The same timestamp fills both the notified time and createdAt. The flight number is carried in
    // flightId.
    return Notification(
            0,
            null,
            message,
            null,
            NotificationType.FLIGHTS,
            millis,
            false,
            false,
            itineraryId,
            createdAt = millis,
            flightId = flightNumber
    )
}
