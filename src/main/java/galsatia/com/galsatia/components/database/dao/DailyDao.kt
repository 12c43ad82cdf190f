package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import extensions.currentDayNumber
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary

class DailyDao(dao: Dao<Daily, Long>) : RuntimeExceptionDao<Daily, Long>(dao) {

    fun observeByItinerary(itineraryId: Long): r9.t_2<List<Daily>> {
        return r9.t_2.p<List<Daily>> { queryOrderedByItinerary(itineraryId) }
    }

    /**
     * Returns null when currentDayNumber is null or no Daily exists for that day.
     */
    fun getCurrentDaily(itinerary: Itinerary): Daily? {
        return findByItineraryAndDay(itinerary, itinerary.currentDayNumber)
    }

    fun observeCurrentDaily(itinerary: Itinerary): r9.t_2<rh.a_2<Daily>> {
        return r9.t_2.p<rh.a_2<Daily>> { rh.b_2.a(getCurrentDaily(itinerary)) }
    }

    /**
     * Sorted by day ascending. getByItinerary leaves the order to the database.
     */
    fun queryOrderedByItinerary(itineraryId: Long): List<Daily> {
        return queryBuilder().orderBy("day", true)
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
    }

    fun getByItinerary(itineraryId: Long): List<Daily> {
        return queryBuilder().where().eq("itinerary_id", itineraryId).query()
    }

    /**
     * Sorted by day ascending.
     */
    fun getByItineraryAndLocation(itineraryId: Long, locationId: Long): List<Daily> {
        return queryBuilder().orderBy("day", true)
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("location_id", locationId)
                .query()
    }

    /**
     * A null day returns null without querying.
     */
    fun findByItineraryAndDay(itinerary: Itinerary, day: Int?): Daily? {
        return if (day == null) null else queryBuilder().where()
                .eq("itinerary_id", itinerary.id)
                .and().eq("day", day)
                .queryForFirst()
    }
}
