package app.itinerary.data

import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData as DoNotDisturb
import io.reactivex.Flowable

/**
 * Datastore for [DoNotDisturb] entries.
 */
interface DirectoryStore {

    /**
     * Only this lookup returns Flowable. The other methods return plain values.
     */
    fun findById(id: Long): Flowable<DoNotDisturb>

    fun linkFileAsset(directoryId: Long, fileAssetId: Long)

    fun deleteById(id: Long)

    fun save(doNotDisturb: DoNotDisturb): Long

    fun deleteForItinerary(itineraryId: Long) = deleteById(itineraryId)
}
