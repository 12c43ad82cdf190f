/*
 * Time helpers built on Joda-Time and Android resources. They convert between seconds and
 * milliseconds, count calendar days between two instants, and build user-facing strings. The
 * strings are "clock time - elapsed text" labels, zero-padded numbers and dated day labels for a
 * day index counted from a start date. Inputs named timestamp or startDate are in seconds and are
 * multiplied by 1000 before use. Millisecond values are passed straight to Joda.
 */
package galsatia.pgs.com.galsatia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils

import androidx.annotation.Keep

import com.appex.oliverstravels.R

import app.itinerary4.DateFormats as DateTimeFormats
import org.joda.time.format.DateTimeFormat

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

/**
 * Utils class for Time worcking
 */
@Keep
object TimeMath {
    const val TIME_STRING_FORMAT_12H = "hh:mm a"
    const val TIME_STRING_FORMAT_24H = "HH:mm"

    fun convertToMillis(seconds: Long): Long {
        return seconds * 1000
    }

    fun convertFromMillis(millis: Long): Long {
        return millis / 1000
    }

    /**
     * Both ends are moved to local midnight in the default zone, so only calendar days count. The
     * span is rounded rather than truncated. A daylight-saving day of 23 hours gives 23/24 ≈ 0.96,
     * which rounds to 1.
     */
    fun daysBetween(from: Long, to: Long): Int {
        val fromTime = DateTime(from).withTimeAtStartOfDay()
        val toTime = DateTime(to).withTimeAtStartOfDay()
        return Math.round((toTime.millis - fromTime.millis) / DateUtils.DAY_IN_MILLIS.toFloat())
    }

    private const val TYPE_DAY = 0
    private const val TYPE_HOUR = 1
    private const val TYPE_MINUTE = 2

    @SuppressLint("SwitchIntDef")
    private fun getDateSuffix(context: Context, count: Long, type: Int): String? {
        return when (type) {
            TYPE_MINUTE -> {
                if (count == 1L)
                    context.resources.getString(R.string.date_minute)
                else
                    context.resources.getString(R.string.date_minutes)
            }
            TYPE_HOUR -> {
                if (count == 1L)
                    context.resources.getString(R.string.date_hour)
                else
                    context.resources.getString(R.string.date_hours)
            }
            TYPE_DAY -> {
                if (count == 1L)
                    context.resources.getString(R.string.date_day)
                else
                    context.resources.getString(R.string.date_days)
            }
            else -> {
                null
            }
        }
    }

    /**
     * The timestamp is in seconds. A timestamp after currentDate skips the interval, leaves
     * dateSuffix at 0 and reads as "just now".
     */
    fun generateTimeAgo(context: Context, currentDate: DateTime, timestamp: Long): String {
        val intervalDate = DateTime(timestamp * 1000L)
        var dateSuffix = 0L
        var type = 0
        if (!intervalDate.isAfter(currentDate)){
            val interval = Interval(intervalDate, currentDate)
            // The largest whole unit wins. For 90 minutes ago, standardDays is 0 and standardHours
            // is 1, so the text is built from 1 and the hour suffix. Under one minute, nothing
            // matches and the result is "just now".
            when {
                interval.toDuration().standardDays > 0 -> {
                    dateSuffix = interval.toDuration().standardDays
                    type = TYPE_DAY
                }
                interval.toDuration().standardHours > 0 -> {
                    dateSuffix = interval.toDuration().standardHours
                    type = TYPE_HOUR
                }
                interval.toDuration().standardMinutes > 0 -> {
                    dateSuffix = interval.toDuration().standardMinutes
                    type = TYPE_MINUTE
                }
            }
        }
        val timeAgo = when {
            dateSuffix == 0L -> context.getString(R.string.just_now)
            // Exactly one whole day replaces "1 day ago" with the "yesterday" string.
            type == TYPE_DAY && dateSuffix == 1L -> context.resources.getString(R.string.date_yesterday)
            else -> dateSuffix.toString() + " " + getDateSuffix(context, dateSuffix, type) + " " + context.resources.getString(
                R.string.ago
            )
        }

        var time = DateTimeFormats.time12hFormat.print(intervalDate)

        // Follows the device's 12/24-hour setting for the clock part.
        if (DateFormat.is24HourFormat(context)) {
            time = DateTimeFormats.time24hFormat.print(intervalDate)
        }

        return "$time - $timeAgo"
    }

    /**
     * Pads values below 10 with one leading zero, so 5 gives "05" and 12 stays "12".
     */
    fun formatTimeText(time: Long): String {
        return if (time < 10) {
            "0$time"
        } else {
            time.toString()
        }
    }

    /**
     * startDate is in seconds and day is 1-based. Day 1 is the start date itself, and day 3 is two
     * days later. Both are formatted in the named zone. Java's TimeZone.getTimeZone falls back to
     * GMT for an id it does not recognise.
     */
    fun getDayForDaily(day: Int, startDate: Long, timeZoneString: String): String {
        val date = DateTime(
            TimeMath.convertToMillis(startDate),
            DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneString))
        )
        val nextDay = date.plusDays(day - 1)
        return DateTimeFormat.forPattern("dd MMM yyyy").print(nextDay)
    }


}
