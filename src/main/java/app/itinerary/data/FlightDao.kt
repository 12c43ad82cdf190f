package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import r9.t_2
import r9.u_2
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Dao of Flight related operations.
 */
class FlightDao(dao: Dao<Flight, Int>) : RuntimeExceptionDao<Flight, Int>(dao) {

    @Throws(SQLException::class)
    fun getByItinerary(itineraryId: Long): List<Flight> = queryBuilder().orderBy("departureScheduledTimestamp", true)
            .where().eq("itinerary_id", itineraryId)
            .query()

    fun observeByItinerary(itineraryId: Long): t_2<List<Flight>> =
            t_2.d { observer: u_2<List<Flight>> ->
                try {
                    // Only SQLException is caught: it is logged, then passed to observer.a instead
                    // of being thrown.
                    observer.onSuccess(getByItinerary(itineraryId))
                } catch (exception: SQLException) {
                    LogUtils.logThrowable(exception)
                    observer.a(exception)
                }
            }

    fun observeByDailyId(dailyId: Long): t_2<List<Flight>> =
            t_2.d { observer: u_2<List<Flight>> ->
                try {
                    val result = queryBuilder().orderBy("departureScheduledTimestamp", true)
                            .where().eq("daily_id", dailyId)
                            .query()
                    observer.onSuccess(result)
                } catch (exception: SQLException) {
                    LogUtils.logThrowable(exception)
                    observer.a(exception)
                }
            }

    fun observeById(id: Int): t_2<Flight> =
        t_2.d { observer: u_2<Flight> ->
            val result = queryForId(id)
            if (result != null) {
                observer.onSuccess(result)
            } else {
                // A missing flight becomes an exception that carries the id.
                observer.a(Exception("Couldn't find flight for this id: $id"))
            }
        }
}
