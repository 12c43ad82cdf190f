package app.itinerary3

import app.entity.Notification2
import galsatia.pgs.com.galsatia.model.NotificationType

fun createFlightNotification(message: String,
                             itineraryId: Long,
                             flightNumber: Int
): Notification2 {
    val millis = System.currentTimeMillis()
    // The same timestamp fills both the creation time and mToTime. The flight number is carried in
    // mFromDay.
    return Notification2(
            0,
            null,
            message,
            null,
            NotificationType.FLIGHTS,
            millis,
            false,
            false,
            itineraryId,
            mToTime = millis,
            mFromDay = flightNumber
    )
}
