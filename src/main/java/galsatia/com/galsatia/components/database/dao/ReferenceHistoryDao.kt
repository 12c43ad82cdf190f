/*
 * Keeps a history of reference codes in ORMLite, listing it newest first by insertTime and
 * renaming or deleting entries by their refCode column.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.ReferenceHistory

class ReferenceHistoryDao(dao: Dao<ReferenceHistory, Int>) : RuntimeExceptionDao<ReferenceHistory, Int>(dao) {

    fun getReferenceHistory(): List<ReferenceHistory> {
        return queryBuilder()
            .orderBy("insertTime", false)
            .query()
    }

    /**
     * Same newest-first list, without the rows whose refCode equals currentRef.
     */
    fun getOtherReferenceHistory(currentRef: String): MutableList<ReferenceHistory>? {
        return queryBuilder().orderBy("insertTime", false)
            .where()
            .not()
            .eq("refCode", currentRef)
            .query()
    }

    fun deleteReferenceCode(referenceCode: String): Int {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("refCode", referenceCode)
        // Returns how many rows were removed, 0 when none had the code.
        return deleteBuilder.delete()
    }

    fun updateReferenceCode(oldReferenceCode: String, newReferenceCode: String, isInspiration: Boolean? = null) {
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("refCode", oldReferenceCode)
        val ub = updateBuilder.updateColumnValue("refCode", newReferenceCode)
        // Only true also marks the renamed rows as inspiration; false or null leaves that column
        // as it was.
        if (isInspiration == true) {
            ub.updateColumnValue("inspiration", true)
        }
        ub.update()
    }

    /**
     * Runs the rename only on subscription and never passes isInspiration, so the inspiration
     * column is untouched.
     */
    fun replaceReferenceCode(oldReferenceCode: String, newReferenceCode: String): Single<Unit> =
        Single.fromCallable {
            updateReferenceCode(oldReferenceCode, newReferenceCode)
        }

    fun replaceAsync(oldReferenceCode: String, newReferenceCode: String) = replaceReferenceCode(oldReferenceCode, newReferenceCode)

    fun delete(referenceCode: String) = deleteReferenceCode(referenceCode)
    fun replace(oldReferenceCode: String, newReferenceCode: String, isInspiration: Boolean? = null) = updateReferenceCode(oldReferenceCode, newReferenceCode, isInspiration)
}
