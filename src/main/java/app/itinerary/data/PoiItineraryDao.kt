/*
 * Queries the rows linking points of interest to itineraries by poi_id and itinerary_id.
 */
package app.itinerary.data

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.location.PoiItinerary

class PoiItineraryDao(dao: Dao<PoiItinerary, Int>) : RuntimeExceptionDao<PoiItinerary, Int>(dao) {

    /**
     * Counts the rows with this poi_id and is true for a count of 0 or 1, e.g. a count of 2 gives
     * false.
     */
    @Throws(SQLException::class)
    fun isLastReference(poiId: Int): Boolean = queryBuilder().where()
            .eq("poi_id", poiId)
            .countOf().toInt() <= 1

    @Throws(SQLException::class)
    fun getByItineraryId(itineraryId: Long): List<PoiItinerary> = queryBuilder().where()
        .eq("itinerary_id", itineraryId)
        .query()

    fun findByItineraryId(itineraryId: Long) = getByItineraryId(itineraryId)
    /**
     * Returns the same at-most-one-row result as isLastReference.
     */
    fun existsByPoiId(poiId: Int) = isLastReference(poiId)
}
