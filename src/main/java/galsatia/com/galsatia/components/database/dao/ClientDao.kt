/*
 * Handles Client rows per itinerary: bulk deletion by itinerary_id, lookup by fullname within an
 * itinerary, and renaming friendlyName inside an RxJava Completable that runs on subscription.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ClientDao(dao: Dao<Client, Int>) : RuntimeExceptionDao<Client, Int>(dao) {

    /**
     * Removes every client of the itinerary in one DELETE. A SQLException is logged and swallowed,
     * so the caller cannot tell failure from success.
     */
    fun deleteByItinerary(itineraryId: Long) {
        try {
            val deleteBuilder = deleteBuilder()
            deleteBuilder.where().eq("itinerary_id", itineraryId)
            deleteBuilder.delete()
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
        }

    }

    fun getByNameAndItinerary(itineraryId: Long, name: String): Client? {
        return queryBuilder().where().eq("fullname", name).and().eq("itinerary_id", itineraryId).queryForFirst()
    }

    fun renameClientAsync(oldClientName: String, newFriendlyName: String, itineraryId: Long): io.reactivex.Completable {
        return io.reactivex.Completable.create { observer: io.reactivex.CompletableEmitter ->
            try {
                val client = getByNameAndItinerary(itineraryId, oldClientName)
                // An unknown name is not an error: nothing is updated and the Completable still
                // completes.
                if (client != null) {
                    client.friendlyName = newFriendlyName
                    update(client)
                }
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                observer.onError(e)
            }

            observer.onComplete()
        }
    }

    fun getByItineraryAndName(itineraryId: Long, name: String) = getByNameAndItinerary(itineraryId, name)
}
