package app.itinerary.data

import donotdisturb.DoNotDisturb
import r9.f_2

/**
 * Datastore for [DoNotDisturb] entries.
 */
interface DirectoryStore {

    /**
     * Only this lookup returns f_2. The other methods return plain values.
     */
    fun findById(id: Long): f_2<DoNotDisturb>

    fun linkFileAsset(directoryId: Long, fileAssetId: Long)

    fun deleteById(id: Long)

    fun save(doNotDisturb: DoNotDisturb): Long
}
