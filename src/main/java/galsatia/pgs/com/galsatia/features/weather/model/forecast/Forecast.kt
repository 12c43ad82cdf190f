/*
 * Builds the app's own forecast model from a network WeatherForecast. fillFrom copies the city
 * name and coordinates, then turns each API list entry into a DayForecast.
 */
package galsatia.pgs.com.galsatia.features.weather.model.forecast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast

open class Forecast : Serializable {

    @SerializedName("cityName")
    var cityName: String? = null

    @SerializedName("latitude")
    var latitude: Double = 0.toDouble()

    @SerializedName("longitude")
    var longitude: Double = 0.toDouble()

    /**
     * No SerializedName here, so Gson uses the property name as the key.
     */
    var timezone: String? = null

    @SerializedName("forecasts")
    var forecasts: List<DayForecast>? = null

    fun fillFrom(weatherForecastAPI: WeatherForecast) {
        cityName = weatherForecastAPI.city.name
        val coord = weatherForecastAPI.city.coord
        // Without coordinates, latitude and longitude keep their current values, which are 0.0 on
        // a fresh object.
        if (coord != null) {
            latitude = coord.lat.toDouble()
            longitude = coord.lon.toDouble()
        }
        val forecasts = mutableListOf<DayForecast>()
        for (forecast in weatherForecastAPI.list) {
            val timestamp: Long = forecast.dt.toLong()
            val weatherList = forecast.weather
            var icon: String? = null
            if (weatherList != null) {
                // Only the first weather entry's icon is kept, and icon stays null when the list
                // is absent.
                icon = weatherList[0].icon
            }
            // Math.round rounds half up, so 21.5 becomes 22 and 21.4 becomes 21.
            val temp = Math.round(forecast.main.temp).toInt()
            forecasts.add(DayForecast(timestamp, icon, temp))
        }
        this.forecasts = forecasts
    }
}
