/*
 * Decides whether a menu button is active at a given time, using an itinerary's dates, its booking
 * and its dailies, and whether an itinerary's cached data is due a refresh. isButtonActive first
 * applies overrides for unassigned stays and empty buttons. It then builds a start/end window in
 * epoch millis and lets the button's title and subtitle pick which end anchors each bound. The
 * button's minute offsets shift those bounds. Itinerary dates are held in seconds and multiplied
 * by 1000 before use.
 */
package app.itinerary3

import android.text.format.DateUtils
import app.itinerarydata.ItineraryData
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import java.util.TimeZone

/**
 * Adds whole calendar days in the itinerary's own zone, so a day that spans a daylight-saving
 * change lasts 23 or 25 hours. The start date must be non-null, because the !! throws otherwise.
 */
private fun Itinerary.dayStartMillis(dayOffset: Int): Long {
    val tz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone))
    val start = DateTime(getStartDate()!! * DateUtils.SECOND_IN_MILLIS, tz)
    return start.plusDays(dayOffset).millis
}

/**
 * Returns null when the itinerary has no dates. Otherwise both dates must be non-null; they are
 * scaled to millis and passed with the zone.
 */
fun currentDayNumber(itinerary: Itinerary): Int? {
    return if (itinerary.hasDates) {
        DayUtils.dayNumber(itinerary.startDate!! * DateUtils.SECOND_IN_MILLIS,
                itinerary.endDate!! * DateUtils.SECOND_IN_MILLIS,
                itinerary.timeZone)
    } else null
}

/**
 * Daily day numbers are 1-based. First day 3 and last day 5 give start date plus 2 days and start
 * date plus 5 days, which is the end of day 5. Only the first and last entries are read, so the
 * list must be in day order. An empty list falls back to the full itinerary span.
 */
fun dayRangeMillis(parent: Itinerary, dailiesWithLocation: List<Daily>): Pair<Long, Long> {
    return if (!dailiesWithLocation.isEmpty()) {
        Pair(parent.dayStartMillis(dailiesWithLocation.first().day - 1),
                parent.dayStartMillis(dailiesWithLocation.last().day))
    } else {
        Pair(parent.getStartDate()!! * DateUtils.SECOND_IN_MILLIS,
                parent.getEndDate()!! * DateUtils.SECOND_IN_MILLIS)
    }
}

// "startDate" picks the start, any other type the end, no type gives 0.
private fun selectTimeByType(type: String?, startMillis: Long, endMillis: Long): Long {
    return when (type) {
        "startDate" -> startMillis
        null -> 0
        else -> endMillis
    }
}

private fun MenuButton.hasNoLabels(): Boolean {
    return title.isNullOrEmpty() && subtitle.isNullOrEmpty()
}

/**
 * A stay with no booking at all does not count as unassigned.
 */
private fun ItineraryData.isUnassignedStay(): Boolean {
    val book = booking
    return itinerary.type == "stay" && book != null && book.startMillis == null
}

fun MenuButton.isEmptyButton(): Boolean {
    return title.isNullOrEmpty() && subtitle.isNullOrEmpty() && startOffsetMinutes == null && endOffsetMinutes == null
}

/**
 * If the call is not forced and a timestamp exists, the gap must exceed the interval strictly. For
 * example, time 1000, last refresh 400 and interval 600 give 600 > 600, which is false.
 */
fun Itinerary.isRefreshNeeded(force: Boolean,
                              interval: Int,
                              time: Long): Boolean {
    if (force) {
        return true
    }
    val lastRefresh = lastRefreshTimestamp ?: return true
    return time - lastRefresh > interval
}

/**
 * The first matching override decides the result. Because enabled is nullable, null counts as not
 * enabled.
 */
fun isButtonActive(button: MenuButton, itineraryData: ItineraryData, time: Long): Boolean {
    if (button.segue == ButtonType.MESSAGING.segue && itineraryData.isUnassignedStay() && button.enabled == true) {
        return false
    }
    if (button.isEmptyButton() && button.enabled != true) {
        return true
    }
    if (button.hasNoLabels() && itineraryData.isUnassignedStay() && button.enabled == true) {
        return false
    }
    // A stay with a parent uses its dailies' day range, and a stay without one uses the booking's
    // millis. Any other type uses its own dates, and a missing value becomes 0.
    val dayMillis = if (itineraryData.itinerary.type == "stay") {
        val parent = itineraryData.parent
        if (parent != null) {
            dayRangeMillis(parent, itineraryData.dailies)
        } else {
            Pair(itineraryData.booking?.startMillis ?: 0,
                    itineraryData.booking?.endMillis ?: 0)
        }
    } else {
        Pair((itineraryData.itinerary.startDate ?: 0) * DateUtils.SECOND_IN_MILLIS,
                (itineraryData.itinerary.endDate ?: 0) * DateUtils.SECOND_IN_MILLIS)
    }
    val startMillis = dayMillis.first
    val endMillis = dayMillis.second

    // With title "startDate" and a start offset of -60, start becomes the window start minus
    // 3,600,000 ms.
    val start = selectTimeByType(button.title, startMillis, endMillis).addMinutesMillis(button.startOffsetMinutes)
    val end = selectTimeByType(button.subtitle, startMillis, endMillis).addMinutesMillis(button.endOffsetMinutes)

    // A missing offset leaves that side of the time window open.
    val isIt = when {
        // Both comparisons are strict, so a time equal to a bound counts as outside.
        button.endOffsetMinutes == null -> time > start
        button.startOffsetMinutes == null -> time < end
        else -> time > start && time < end
    }

    return isIt
}

// Offset is scaled from minutes to millis; no offset gives 0.
private fun Long.addMinutesMillis(minutes: Int?): Long = if (minutes == null) {
    0
} else {
    this + (minutes * DateUtils.MINUTE_IN_MILLIS)
}
