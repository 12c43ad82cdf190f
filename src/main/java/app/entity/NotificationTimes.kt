/*
 * Works out when a notification should fire, in epoch milliseconds, from its relativeTo, showAt
 * and deliveryAt fields and the itinerary's dates and time zone. For stays, the user's own dates
 * replace the itinerary's dates.
 */
package app.entity

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * Returns null when a stay lacks user dates and 0 when relativeTo is null; START and END throw if
 * showAt or deliveryAt is null.
 */
fun Notification.computeTimestamp (itinerary: Itinerary, userData: DbUserData?): Long? {
    // For stays the user's own dates are used, shifted back by 12 hours and converted to seconds
    val (start, end) = if (itinerary.type == "stay") {
        if (userData?.startTimestamp == null || userData.endTimestamp == null)
            return null
        (userData.startTimestamp - 12 * 60 * 60 * 1000) / 1000 to (userData.endTimestamp - 12 * 60 * 60 * 1000) / 1000
    }
    else
        itinerary.startTimestamp to itinerary.endTimestamp

    // END anchors to the end date, and every other case uses the start.
    val time = if (relativeTo == RelativeTo.END) end else start
    return when (relativeTo) {
        null ->
            0L

        RelativeTo.START, RelativeTo.END -> {
            if (itinerary.type == "stay" && userData != null) {
                DateTime(time * 1000)
                        .withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.timeZone)))
                        .withTimeAtStartOfDay()
                        .plusDays(showAt!!.toInt())
                        .plusSeconds(deliveryAt!!.toInt())
                        .millis
            }
            else {
                // Start of the day in the itinerary's time zone, in seconds
                val convertedTime =
                        (time + TimeZone.getTimeZone(itinerary.timeZone).rawOffset / 1000)
                                .toInt() / 86400 * 86400L
                // Example: time 1,000,000 s with a raw offset of 3,600 s gives a day start of
                // 950,400; showAt 2 and deliveryAt 36,000 then give 1,159,200,000 ms of local
                // time, minus a 3,600,000 offset.
                val result =
                        (convertedTime + showAt!! * 86400 + deliveryAt!!) * 1000
                result - DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.timeZone)).getOffsetFromLocal(result)
            }
        }

        RelativeTo.ABSOLUTE ->
            deliveryAt?.let { LocalDateTime(it * 1000).toDateTime().millis } ?: 0L
    }
}
