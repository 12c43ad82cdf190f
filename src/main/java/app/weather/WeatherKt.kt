/*
 * These helpers pick forecasts from a list by local hour and map icon codes to drawable resources.
 */
package app.weather

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.weather.model.forecast.DayForecast

fun List<DayForecast>.findNextMorningForecast(dateTimeZone: DateTimeZone): DayForecast? {
    val nowDateTime = DateTime.now(dateTimeZone)
    return find {
        val dateTime = it.toDateTime(dateTimeZone)
        // Returns the first forecast not in the past whose local hour is 6 or later, so list order
        // decides which one wins.
        dateTime >= nowDateTime && dateTime.hourOfDay >= 6
    }
}

fun List<DayForecast>.findFirstForecastAfterNoon(dateTimeZone: DateTimeZone): DayForecast? {
    return find {
        val dateTime = it.toDateTime(dateTimeZone)
        // Any hour from 12 onward matches, with no check against the current time.
        dateTime.hourOfDay > 11
    }
}

fun Context.getWeatherIconResId(hour: Int, icon: String): Int {
    // Switch the icon to its day or night variant depending on the hour
    val fixedIcon: String = when {
        hour in 6..17 -> icon.replace("n", "d")
        else -> icon.replace("d", "n")
    }
    // Looks up a drawable whose name has an underscore prefix, and getIdentifier returns 0 when
    // none exists.
    return resources.getIdentifier("drawable/_$fixedIcon", null, packageName)
}

fun DayForecast.toDateTime(dateTimeZone: DateTimeZone) = DateTime(timestamp * 1000, dateTimeZone)
