/*
 * Reads flights by itinerary, by daily id or by id, and sorts the lists by
 * departureScheduledTimestamp ascending. The Single-returning methods query only when subscribed.
 * The list variants log a SQLException before passing it to onError, and observeById turns a
 * missing row into an error.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import io.reactivex.Single
import io.reactivex.SingleEmitter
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

    fun observeByItinerary(itineraryId: Long): Single<List<Flight>> =
            Single.create { observer: SingleEmitter<List<Flight>> ->
                try {
                    observer.onSuccess(getByItinerary(itineraryId))
                } catch (exception: SQLException) {
                    LogUtils.logThrowable(exception)
                    observer.onError(exception)
                }
            }

    fun observeByDailyId(dailyId: Long): Single<List<Flight>> =
            Single.create { observer: SingleEmitter<List<Flight>> ->
                try {
                    val result = queryBuilder().orderBy("departureScheduledTimestamp", true)
                            .where().eq("daily_id", dailyId)
                            .query()
                    observer.onSuccess(result)
                } catch (exception: SQLException) {
                    LogUtils.logThrowable(exception)
                    observer.onError(exception)
                }
            }

    /**
     * queryForId gives null for an unknown id, so this branch emits an error carrying the id
     * instead of pushing a null into the Single.
     */
    fun observeById(id: Int): Single<Flight> =
        Single.create { observer: SingleEmitter<Flight> ->
            val result = queryForId(id)
            if (result != null) {
                observer.onSuccess(result)
            } else {
                observer.onError(Exception("Couldn't find flight for this id: $id"))
            }
        }

    /**
     * This is an alias of observeByDailyId, and the query still waits for a subscriber.
     */
    fun getFlightsByDailyId(dailyId: Long) = observeByDailyId(dailyId)
}
