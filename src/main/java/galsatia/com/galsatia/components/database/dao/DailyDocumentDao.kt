/*
 * Deletes or lists DailyDocument rows by daily_id; getByDailyIdNotIn only forwards to
 * getDailyDocumentsExcept.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.DailyDocument

class DailyDocumentDao(dao: Dao<DailyDocument, Long>) : RuntimeExceptionDao<DailyDocument, Long>(dao) {
    fun deleteByDaily(dailyId: Long) {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("daily_id", dailyId)
        deleteBuilder.delete()
    }

    fun getDailyDocumentsExcept(newIds: List<Long>, dailyId: Long): List<DailyDocument> {
        // in() with one value acts as equality. For dailyId 5 and newIds [1, 2], this returns
        // daily 5's documents whose _id is neither 1 nor 2.
        return queryBuilder().where().`in`("daily_id", dailyId).and()
                .notIn("_id", newIds).query()
    }

    fun getByDailyIdNotIn(newIds: List<Long>, dailyId: Long): List<DailyDocument> = getDailyDocumentsExcept(newIds, dailyId)
}
