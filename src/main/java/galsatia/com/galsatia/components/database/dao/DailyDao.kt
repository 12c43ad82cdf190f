/*
 * Queries an itinerary's Daily rows, in ascending day order where order matters. The current day
 * is found by passing currentDayNumber's result to findByItineraryAndDay. Observe variants wrap
 * these reads in Singles that run on subscription, and setLocation rewrites a single column in
 * place.
 */
package galsatia.com.galsatia.components.database.dao

import app.resource.optional
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import app.itinerary3.currentDayNumber
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary

class DailyDao(dao: Dao<Daily, Long>) : RuntimeExceptionDao<Daily, Long>(dao) {

    fun observeByItinerary(itineraryId: Long): io.reactivex.Single<List<Daily>> {
        return io.reactivex.Single.fromCallable<List<Daily>> { queryOrderedByItinerary(itineraryId) }
    }

    fun getCurrentDaily(itinerary: Itinerary): Daily? {
        return findByItineraryAndDay(itinerary, currentDayNumber(itinerary))
    }

    /**
     * Wrapping with optional() lets the Single carry an absent current day instead of a null.
     */
    fun observeCurrentDaily(itinerary: Itinerary): io.reactivex.Single<app.resource.Resource<Daily>> {
        return io.reactivex.Single.fromCallable<app.resource.Resource<Daily>> { getCurrentDaily(itinerary).optional() }
    }

    fun queryOrderedByItinerary(itineraryId: Long): List<Daily> {
        return queryBuilder().orderBy("day", true)
                .where()
                .eq("itinerary_id", itineraryId)
                .query()
    }

    /**
     * Uses the same filter as queryOrderedByItinerary but no ORDER BY, so row order is whatever
     * the database returns.
     */
    fun getByItinerary(itineraryId: Long): List<Daily> {
        return queryBuilder().where().eq("itinerary_id", itineraryId).query()
    }

    fun getByItineraryAndLocation(itineraryId: Long, locationId: Long): List<Daily> {
        return queryBuilder().orderBy("day", true)
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("location_id", locationId)
                .query()
    }

    /** Points the stored day at its location (the brief's locationId). */
    fun setLocation(dailyId: Long, locationId: Long) {
        // Runs one UPDATE of location_id without loading the Daily; an unknown id changes zero
        // rows.
        updateBuilder().apply { updateColumnValue("location_id", locationId); where().idEq(dailyId) }.update()
    }

    fun findByItineraryAndDay(itinerary: Itinerary, day: Int?): Daily? {
        // A null day returns null without querying. Otherwise it returns the first row matching
        // itinerary.id and day, e.g. day 2 of itinerary 7.
        return if (day == null) null else queryBuilder().where()
                .eq("itinerary_id", itinerary.id)
                .and().eq("day", day)
                .queryForFirst()
    }
}
