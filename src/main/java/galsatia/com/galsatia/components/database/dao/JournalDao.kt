/*
 * Reads Journal rows, keyed by uuid string, by their sync_action state. The lookups filter by
 * itinerary and by that state, so callers can pick out pending sync work or list entries not
 * marked for deletion.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.journal.Journal

class JournalDao(dao: Dao<Journal, String>) : RuntimeExceptionDao<Journal, String>(dao) {

    /**
     * Throws if no journal matches, because syncAction is read from a null row; the uuid is
     * matched with LIKE.
     */
    fun getSyncAction(journalUuid: String): String =
            queryBuilder()
                    .where().like("uuid", journalUuid)
                    .queryForFirst()
                    .syncAction

    fun findByItineraryAndSyncAction(itineraryId: Long, syncAction: String): List<Journal> =
            this.queryBuilder()
                    .where().eq("itinerary_id", itineraryId).and().eq("sync_action", syncAction)
                    .query()

    fun findNotDeletedByItinerary(itineraryId: Long): List<Journal> =
            this.queryBuilder()
                    .orderBy("lastUpdated", false)
                    .where().eq("itinerary_id", itineraryId).and().not().eq("sync_action", "delete")
                    .query()

}
