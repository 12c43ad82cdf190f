package app.itinerary3

import org.junit.Assert.assertEquals
import org.junit.Test

/** The °C/°F switch of the weather screens converts with whole degrees. */
class TemperatureFormatterTest {
    @Test
    fun convertsCelsiusToFahrenheit() {
        assertEquals(32, TemperatureFormatter.celsiusToFahrenheit(0))
        assertEquals(212, TemperatureFormatter.celsiusToFahrenheit(100))
        assertEquals(-40, TemperatureFormatter.celsiusToFahrenheit(-40))
        assertEquals(98, TemperatureFormatter.celsiusToFahrenheit(37))
    }
}
