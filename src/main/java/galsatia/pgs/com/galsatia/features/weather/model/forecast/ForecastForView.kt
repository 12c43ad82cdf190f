/*
 * Copies five fields from a given Forecast, sharing the same forecasts list rather than a copy,
 * and adds a locationId that starts at 0.
 */
package galsatia.pgs.com.galsatia.features.weather.model.forecast

class ForecastForView(forecast: Forecast): Forecast() {

        var locationId: Int = 0

        init {
                cityName = forecast.cityName
                latitude = forecast.latitude
                longitude = forecast.longitude
                forecasts = forecast.forecasts
                timezone = forecast.timezone
        }
}
