package app.flights

import org.joda.time.DateTime

/**
 * Each scheduled time carries its own zone, built from that end's offset.
 */
data class FlightTimings(val isFlightDepartureInLessThan48h: Boolean,
                              val departureScheduledDateTime: DateTime,
                              val arrivalScheduledDateTime: DateTime) {
    /** A flight is current until its scheduled arrival has passed. */
    fun isCurrent(): Boolean = arrivalScheduledDateTime.isAfterNow
}
