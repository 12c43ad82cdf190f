/*
 * Builds FlightTimings from a stored Flight by placing its scheduled times in zones made from hour
 * offsets and deciding whether departure is near.
 */
package app.flights

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

fun Flight.toFlightTimings(): FlightTimings {
    // Offsets are given in hours
    val departureTimeZone = DateTimeZone.forOffsetMillis((departureTimezoneOffset * 3600000).toInt())
    val arrivalTimeZone = DateTimeZone.forOffsetMillis((arrivalTimezoneOffset * 3600000).toInt())
    val departureScheduledDateTime = DateTime(scheduledDepartureTime, departureTimeZone)
    val arrivalScheduledDateTime = DateTime(scheduledArrivalTime, arrivalTimeZone)
    val checkinDeadlineDateTime = DateTime(checkinDeadline, arrivalTimeZone)
    val hoursUntilFlightDeparture = Hours.hoursBetween(DateTime.now(), DateTime(scheduledDepartureTime)).hours
    // This is true only while the check-in deadline is still ahead and departure is at most 48
    // whole hours away. Because hoursBetween truncates, 48h59m counts as 48.
    val isFlightDepartureInLessThan48h = DateTime.now().millis < checkinDeadlineDateTime.millis && hoursUntilFlightDeparture <= 48
    return FlightTimings(isFlightDepartureInLessThan48h, departureScheduledDateTime, arrivalScheduledDateTime)
}
