/*
 * Converts Celsius to Fahrenheit in integer arithmetic and formats floats as truncated degree
 * strings.
 */
package app.itinerary3

import java.util.Locale

object TemperatureFormatter {
    val instance get() = this

    fun celsiusToFahrenheit(celsius: Int): Int = celsius * 9 / 5 + 32

    fun formatDegrees(degrees: Float) =
        String.format(Locale.getDefault(), "%d %c", degrees.toInt(), '°')
}
