/*
 * Builds weather forecasts for locations from stored weather rows whose JSON is parsed with Gson.
 * getForecasts orders the given locations by position, takes each one's first weather and turns it
 * into a ForecastForView with city name, id and timezone, collecting all into one list.
 * getForecast reads one location's stored weather and timezone when its Single is subscribed and
 * reports every failure through the emitter.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.Collections

@Singleton
class WeatherLoader @Inject constructor(
    @JvmField val gsonWithNulls: Gson,
    @JvmField val db: AppDatabase)
{
    fun getForecasts(locations: List<Location>): Single<MutableList<ForecastForView>> {

        // Sorts the caller's list in place, so the caller sees the new order; a null position on
        // the left operand throws.
        Collections.sort(locations, this::compareLocations)
        return Observable
            .fromIterable(locations)
            .flatMap(this::firstWeather)
            .map { toForecastForView(it) }
            .toList()
    }

    private fun compareLocations(loc1: Location,
                                 loc2: Location) : Int {
        return loc1.position!!.compareTo(loc2.position)
    }

    private fun firstWeather(location: Location): Observable<Weather> =
        if (location.weathers.size > 0) {
            // First element in the weathers collection's iteration order; a location with no
            // weather emits an error, which ends getForecasts with that error instead of skipping
            // the location.
            Observable.just(ArrayList(location.weathers)[0])
        } else {
            Observable.error(Exception("No weather for location"))
        }

    companion object {

        private fun fetchForecast(
            weatherLoader: WeatherLoader,
            locationId: Int,
            emitter: SingleEmitter<Forecast>
        ) {
            try {
                // Any failure here, such as a missing location or unparsable JSON, is logged and
                // sent to onError; no weather row gives the "Couldn't get weather" error.
                val timezone = weatherLoader.db.locationDao.queryForId(locationId).timezone
                var forecast: Forecast? = null
                val locationWeather = weatherLoader.db.weatherDao.getByLocationId(locationId)
                if (locationWeather != null) {
                    forecast = weatherLoader.gsonWithNulls.fromJson(locationWeather.json, Forecast::class.java)
                    forecast.timezone = timezone
                }

                if (forecast != null) {
                    emitter.onSuccess(forecast)
                } else {
                    emitter.onError(Exception("Couldn't get weather"))
                }
            } catch (e: Exception) {
                LogUtils.logThrowable(e)
                emitter.onError(e)
            }
        }
    }

    fun getForecast(locationId: Int) : Single<Forecast> {
        // Nothing is read until subscription, and the work then runs on the subscribing thread.
        return Single.create {
            fetchForecast(this, locationId, it)
        }
    }

    private fun toForecastForView(weather: Weather): ForecastForView {
        // Parses the weather's JSON again on each call; the location's name, id and timezone are
        // copied onto the view object, and a null location id throws.
        val forecast = gsonWithNulls.fromJson(weather.json, Forecast::class.java)
        val forecastForView = ForecastForView(forecast)
        forecastForView.cityName = weather.location.cityName
        forecastForView.locationId = weather.location.id!!
        forecastForView.timezone = weather.location.timezone
        return forecastForView
    }

}
