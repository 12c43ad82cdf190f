/*
 * Reads Location rows that belong to one itinerary, either as plain lists or as RxJava Singles
 * that run the same query when subscribed. Each observeX wraps the matching findX, so their
 * filters stay the same: all locations, those shown in maps, those shown in weather, or those
 * available offline. Sorting by position is applied only in observeOrderedByPosition and when
 * findByItineraryOrdered gets ordered true.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import io.reactivex.Single
import app.resource.optional
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class LocationDao(dao: Dao<Location, Int>) : RuntimeExceptionDao<Location, Int>(dao) {

    fun observeOrderedByPosition(itineraryId: Long) = Single.fromCallable {
        // Ascending by position, so the lowest position comes first.
        queryBuilder().orderBy("position", true).where().eq("itinerary_id", itineraryId).query()
    }!!

    fun observeFirstByItinerary(itineraryId: Long) = Single.fromCallable {
        // No sort order is set, so which location comes first depends on the database; with no
        // locations the Resource holds null instead of an error.
        queryBuilder().where().eq("itinerary_id", itineraryId).queryForFirst().optional()
    }!!

    fun findByItinerary(itineraryId: Long) =
            this.queryBuilder().where().eq("itinerary_id", itineraryId)
                    .query()

    fun findShownInMaps(itineraryId: Long) =
            this.queryBuilder().where().eq("itinerary_id", itineraryId).and().eq("showInMaps", true)
                    .query()

    fun observeShownInMaps(itineraryId: Long) = Single.fromCallable {
        findShownInMaps(itineraryId)
    }!!

    fun findAvailableOffline(itineraryId: Long) =
            this.queryBuilder().where().eq("itinerary_id", itineraryId)
                    .and().eq("availableOffline", true)
                    .query()

    fun observeAvailableOffline(itineraryId: Long) = Single.fromCallable {
        findAvailableOffline(itineraryId)
    }!!

    fun findShownInWeather(itineraryId: Long) =
            this.queryBuilder().where().eq("itinerary_id", itineraryId).and().eq("showInWeather", true)
                    .query()

    fun observeShownInWeather(itineraryId: Long) = Single.fromCallable {
        findShownInWeather(itineraryId)
    }!!

    fun findByItineraryOrdered(itineraryId: Long, ordered : Boolean = false) : List<Location> {
        try {
            // Without ordered the rows come back in database order; an SQL error is logged and
            // yields an empty list, the same result as an itinerary with no locations.
            return (if(ordered)queryBuilder().orderBy("position", true) else queryBuilder())
                    .where().eq("itinerary_id", itineraryId).query()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            return emptyList()
        }
    }

    fun getLocations(itineraryId: Long) = findByItinerary(itineraryId)
}
