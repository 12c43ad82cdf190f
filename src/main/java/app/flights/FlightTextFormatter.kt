package app.flights

import android.content.Context
import app.itinerary4.DateFormats
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days

/**
 * Texts of a flight's times. Every time is shown in the local time of its own airport (the
 * flight's UTC offsets are in hours); times are 12-hour with a separate am/pm marker.
 */
object FlightTextFormatter {

    /**
     * A time to show: [time] (e.g. "10:30"), its [amPm] marker, an optional [prefix] ("Est." for
     * an estimate, the cancelled text for a cancelled flight) and an optional [suffix] (days after
     * departure, e.g. "+1").
     */
    data class TimeText(
        val time: String,
        val amPm: String? = null,
        val prefix: String? = null,
        val suffix: String? = null,
    )

    /** Where a flight leaves from: the airport ([title]) and, when known, terminal and gate ([subtitle]). */
    data class FlightText(val title: String, val subtitle: String?)

    private const val NOT_ANNOUNCED = "TBA"

    private fun zone(offsetHours: Double): DateTimeZone = DateTimeZone.forOffsetMillis((offsetHours * 3600000).toInt())

    private fun atDeparture(flight: Flight, millis: Long) = DateTime(millis, zone(flight.departureUtcOffset))

    private fun atArrival(flight: Flight, millis: Long) = DateTime(millis, zone(flight.arrivalUtcOffset))

    private fun isCancelled(flight: Flight) = flight.status?.startsWith("cancel", ignoreCase = true) == true

    private fun hasDepartureEstimate(flight: Flight) = flight.departureTime != flight.scheduledDepartureTime

    private fun hasArrivalEstimate(flight: Flight) = flight.arrivalEndTime != flight.scheduledArrivalTime

    private fun timeOf(dateTime: DateTime) =
        TimeText(DateFormats.time12hFormat.print(dateTime), DateFormats.amPmFormat.print(dateTime))

    /** Date line of a flight card, e.g. "Mon 03 June". */
    fun formatDate(dateTime: DateTime): String = DateFormats.weekdayDayMonthFormat.print(dateTime)

    /** Time with its marker, e.g. "10:30 AM", in the date-time's own zone. */
    fun formatTime(dateTime: DateTime): String =
        DateFormats.time12hFormat.print(dateTime) + " " + DateFormats.amPmFormat.print(dateTime)

    fun formatDepartureScheduled(context: Context, flight: Flight): TimeText =
        timeOf(atDeparture(flight, flight.scheduledDepartureTime))

    fun formatArrivalScheduled(context: Context, flight: Flight): TimeText =
        timeOf(atArrival(flight, flight.scheduledArrivalTime))

    /**
     * The departure estimate: a null prefix means there is none to show; a cancelled flight has
     * the cancelled text as prefix and no time.
     */
    fun formatDepartureEstimated(context: Context, flight: Flight): TimeText = when {
        isCancelled(flight) -> TimeText("", prefix = context.getString(R.string.flights_canceled_text))
        hasDepartureEstimate(flight) -> timeOf(atDeparture(flight, flight.departureTime))
            .copy(prefix = context.getString(R.string.flights_estimated_text))
        else -> TimeText("")
    }

    /** The arrival estimate, as [formatDepartureEstimated]. */
    fun formatArrivalEstimated(context: Context, flight: Flight): TimeText = when {
        isCancelled(flight) -> TimeText("", prefix = context.getString(R.string.flights_canceled_text))
        hasArrivalEstimate(flight) -> timeOf(atArrival(flight, flight.arrivalEndTime))
            .copy(prefix = context.getString(R.string.flights_estimated_text))
        else -> TimeText("")
    }

    /** Departure time of a flight card: the estimate ("Est." prefix) when there is one, else the schedule. */
    fun getDepartureTimeText(context: Context, flight: Flight): TimeText {
        val estimated = hasDepartureEstimate(flight) && !isCancelled(flight)
        val dateTime = atDeparture(flight, if (estimated) flight.departureTime else flight.scheduledDepartureTime)
        return TimeText(formatTime(dateTime), DateFormats.amPmFormat.print(dateTime), prefixOf(context, flight, estimated))
    }

    /**
     * Arrival time of a flight card, as [getDepartureTimeText]; the suffix counts the days the
     * arrival falls after the departure in local dates (e.g. "+1").
     */
    fun getArrivalTimeText(context: Context, flight: Flight): TimeText {
        val estimated = hasArrivalEstimate(flight) && !isCancelled(flight)
        val dateTime = atArrival(flight, if (estimated) flight.arrivalEndTime else flight.scheduledArrivalTime)
        val departureDate = atDeparture(flight, flight.departureTime).toLocalDate()
        val days = Days.daysBetween(departureDate, dateTime.toLocalDate()).days
        return TimeText(
            formatTime(dateTime),
            DateFormats.amPmFormat.print(dateTime),
            prefixOf(context, flight, estimated),
            if (days > 0) "+$days" else null
        )
    }

    private fun prefixOf(context: Context, flight: Flight, estimated: Boolean): String? = when {
        isCancelled(flight) -> context.getString(R.string.flights_canceled_text)
        estimated -> context.getString(R.string.flights_estimated_text)
        else -> null
    }

    /** The departure place of a flight for a reminder, e.g. "Lisbon Airport (LIS)" and "Terminal 1, Gate 12". */
    fun getFlightText(context: Context, flight: Flight): FlightText {
        val airport = flight.departureAirportName ?: flight.departureCityName ?: flight.departureAirportCode.orEmpty()
        val code = flight.departureAirportCode
        val title = if (!code.isNullOrEmpty() && code != airport) "$airport ($code)" else airport
        val parts = listOfNotNull(
            flight.departureTerminal?.takeIf { it.isNotEmpty() && it != NOT_ANNOUNCED }
                ?.let { context.getString(R.string.flights_terminal_format, it) },
            flight.departureGate?.takeIf { it.isNotEmpty() && it != NOT_ANNOUNCED }
                ?.let { context.getString(R.string.flights_gate_format, it) }
        )
        return FlightText(title, parts.takeIf { it.isNotEmpty() }?.joinToString(", "))
    }
}
