package app.home

import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView

/**
 * Weather of the itinerary for the home screen: nothing usable stored, one location, or several.
 */
sealed class WeatherResult {
    object NoData : WeatherResult()
    data class Single(val forecast: ForecastForView) : WeatherResult()
    data class Multiple(val forecasts: List<ForecastForView>, val temperatureScale: String?) : WeatherResult()
}
