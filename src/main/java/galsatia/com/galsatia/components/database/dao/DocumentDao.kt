/*
 * Reads one itinerary's Document rows in one category, sorted by ascending position. They are read
 * either directly or through a Single that queries on subscription; getDocuments forwards to the
 * Single variant.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.assets.Document

class DocumentDao(dao: Dao<Document, Int>) : RuntimeExceptionDao<Document, Int>(dao) {

    fun getByItineraryAndCategory(itineraryId: Long, category: String): List<Document> {
        // Both filters must match, so an unknown category yields an empty list.
        return queryBuilder().orderBy("position", true)
                .where()
                .eq("itinerary_id", itineraryId)
                .and().eq("category", category).query()
    }

    fun observeByItineraryAndCategory(itineraryId: Long, category: String): io.reactivex.Single<List<Document>> {
        return io.reactivex.Single.fromCallable<List<Document>> { getByItineraryAndCategory(itineraryId, category) }
    }

    fun getDocuments(itineraryId: Long, category: String) = observeByItineraryAndCategory(itineraryId, category)
}
