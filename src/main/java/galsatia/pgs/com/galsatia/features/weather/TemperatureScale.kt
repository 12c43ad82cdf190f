/*
 * Two temperature scales, each tagged with a one-letter string value.
 */
package galsatia.pgs.com.galsatia.features.weather

enum class TemperatureScale(val value: String) {
    FAHRENHEIT("F"),
    CELSIUS("C")
}
