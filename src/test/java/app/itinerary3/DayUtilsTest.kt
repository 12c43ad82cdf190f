/*
 * Checks DayUtils.dayNumber against a fixed Joda clock, counting the trip's start day as day 1.
 * For a trip that crosses the new year, the day five calendar days after the start gives 6, and
 * any moment before the start gives 0.
 */
package app.itinerary3

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The trip's day that the home opens the daily screen and the journal on. */
class DayUtilsTest {
    private val start = DateTime(2026, 12, 28, 9, 0, DateTimeZone.UTC).millis
    private val end = DateTime(2027, 1, 5, 9, 0, DateTimeZone.UTC).millis

    /**
     * A fixed Joda clock is global, so the system clock is put back after each test.
     */
    @After
    fun clockBack() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun countsDaysAcrossTheNewYearAndNoneBeforeTheStart() {
        DateTimeUtils.setCurrentMillisFixed(DateTime(2027, 1, 2, 12, 0).millis)
        assertEquals(6, DayUtils.dayNumber(start, end, "UTC"))
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 11, 20, 12, 0).millis)
        assertEquals(0, DayUtils.dayNumber(start, end, "UTC"))
    }
}
