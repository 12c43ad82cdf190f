/*
 * Keeps weather rows per location in ORMLite, writing each one as an update over any stored row of
 * that location or as a new row, and reading back the newest.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

class WeatherDao(dao: Dao<Weather, Int>) : RuntimeExceptionDao<Weather, Int>(dao) {

    fun saveWeather(weather: Weather, key: Int) {
        try {
            val weathers = queryBuilder().where().eq("location_id", key).query()
            if (weathers.size > 0) {
                // Take over the stored row's id so the update overwrites it
                for (weather2 in weathers) {
                    weather.id = weather2.id
                    update(weather)
                }
            } else {
                create(weather)
            }
        } catch (se: SQLException) {
            LogUtils.logThrowable(se)
            // A failed lookup falls back to a plain insert.
            create(weather)
        }
    }

    fun getWeatherForLocation(locationId: Int): Weather? {
        try {
            // Descending _id makes the most recently created row the result; null when none
            // matches or the query fails.
            return queryBuilder().orderBy("_id", false).where().eq("location_id", locationId).queryForFirst()
        } catch (se: SQLException) {
            LogUtils.logThrowable(se)
        }
        return null
    }

    fun countItemsForItinerary(itineraryId: Long): Int {
        try {
            return queryBuilder().where().eq("itinerary_id", itineraryId).query().size
        } catch (se: SQLException) {
            LogUtils.logThrowable(se)
        }
        // A query failure also gives 0.
        return 0
    }

    fun getByLocationId(locationId: Int): Weather? = getWeatherForLocation(locationId)
}
