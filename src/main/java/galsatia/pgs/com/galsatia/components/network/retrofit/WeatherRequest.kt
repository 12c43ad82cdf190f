/*
 * Fetches a forecast for given coordinates, with mode and units fixed in the path; returning Call
 * leaves executing or enqueueing to the caller.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast

interface WeatherRequest {

    @GET("forecast?mode=json&units=metric&APPID=YOUR_WEATHER_APP_ID")
    fun getWeatherForecast(@Query("lat") latitude: Double,
                           @Query("lon") longitude: Double): Call<WeatherForecast>

}
