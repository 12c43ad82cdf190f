package app.itinerary3

import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.utils.TimeMath

object DayUtils {
/**
 * Returns 1 for a zero-length trip, 0 before the tour starts, 1 when past the trip length,
 * otherwise offset plus one.
 */
fun dayNumber(tourStart: Long, tripEnd: Long, timeZone: String): Int {
    val duration = TimeMath.daysBetween(tourStart, tripEnd)
    if (duration == 0) return 1

    val startDate = DateTime(tourStart, DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone))).withTimeAtStartOfDay()
    val today = DateTime().withTimeAtStartOfDay()
    val todayDayOfMonth = today.dayOfMonth().get()
    val startDayOfMonth = startDate.dayOfMonth().get()

    var offset: Int
    val todayMonth = today.getYear() * 12 + today.getMonthOfYear()
    val startMonth = startDate.getYear() * 12 + startDate.getMonthOfYear()
    if(todayMonth != startMonth) {

        if(startMonth > todayMonth) {
            // This is when tour starts in a future month
            offset = -1
        } else {
            // Tour starts in a past month.
            // Number of days behind now
            var calc = DateTime(tourStart, DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone))).withTimeAtStartOfDay()
            var count = 0
            for(month in startMonth..(todayMonth-1)) {
                count += calc.dayOfMonth().getMaximumValue()
                // Advance to next month.
                calc = calc.plusMonths(1)
            }
            // Adds the per-month count to the day difference; e.g. today 5, start 28, count 31
            // gives offset 8, so day 9.
            offset = todayDayOfMonth + count - startDayOfMonth
        }
    } else {
        // Tour starts sometime before end of this month
        offset = todayDayOfMonth - startDayOfMonth
    }

    if (offset < 0) return 0
    if (offset == 0) return 1
    if (offset > duration) return 1
    return offset + 1
}

/**
 * Throws when daysList is empty; the fallback takes daysList[0] from the unfiltered list, which
 * may lack a day number.
 */
fun findDayAtOrBefore(daysList: List<DailyViewModel>, tripDay: Int): DailyViewModel  {
    // Only use entries that have a day number
    val n1Days = ArrayList(daysList.filter {
        it.dayNumber != null
    })

    // groupBy keeps first-appearance order, so indexOfLast picks the last qualifying day in input
    // order, not the highest number.
    val groupedDays = n1Days.groupBy { it.dayNumber }
    var itinList: ArrayList<DailyViewModel> = ArrayList()
    groupedDays.forEach {
        // Take only first position of the day
        itinList.addAll(it.value.sortedBy{
            it.position
        }.take(1))
    }

    val idx = itinList.indexOfLast {
        it.dayNumber!! <= tripDay
    }
    if (idx >= 0) {
        return itinList[idx]
    }

    // When no day is at or before tripDay, use the first daily.
    return daysList[0]
}
}
