/*
 * Thin Joda-Time helpers that compile pattern strings and print epoch millis in a java.util
 * time-zone id; formatTimestamp falls back to the device zone.
 */
package app.itinerary4

import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

fun dateTimeFormatter(pattern: String): DateTimeFormatter = forPattern(pattern)

/**
 * The zone is set on the DateTime, so fields print as local time there; TimeZone.getTimeZone
 * yields GMT for an unknown id.
 */
fun DateTimeFormatter.printTimestamp(timestamp: Long, timeZoneId: String): String =
    this.print(
        DateTime(
            timestamp,
            DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId))
        )
    )

fun forPattern(pattern: String): DateTimeFormatter = DateTimeFormat.forPattern(pattern)

/** Prints the millis with [formatter] in the named zone (device zone when null). */
fun formatTimestamp(formatter: DateTimeFormatter, timestamp: Long, timeZoneId: String?): String =
    formatter.printTimestamp(timestamp, timeZoneId ?: TimeZone.getDefault().id)
