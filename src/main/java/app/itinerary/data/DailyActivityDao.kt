/*
 * Reads and deletes daily activities through ORMLite and manages their file assets through the
 * daily_activity_to_fileasset join table. Activity lists come back sorted by position. Asset
 * queries join file_assets through the link table to the activity and rebuild each FileAsset from
 * the first four columns. Deletes go from assets to links to the activity row, so that every asset
 * is still reachable when it is removed.
 */
package app.itinerary.data

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.activities.DailyActivity
import galsatia.pgs.com.galsatia.model.assets.FileAsset

class DailyActivityDao(dao: Dao<DailyActivity, Long>) : RuntimeExceptionDao<DailyActivity, Long>(dao) {

    /**
     * The lookup runs only when the Single is subscribed. In RxJava 2, a null result from
     * queryForId for an unknown id ends in an error rather than a value.
     */
    fun getByIdAsync(id: Long): Single<DailyActivity> {
        return Single.fromCallable {
            queryForId(id)
        }
    }
    fun linkFileAsset(dailyActivityId: Long, fileAssetId: Long) {
        executeRaw("INSERT INTO daily_activity_to_fileasset (dailyActivityId, fileAssetId) " +
                "VALUES ('$dailyActivityId', '$fileAssetId');")
    }
    /**
     * The order matters: the asset subquery depends on the link rows, so they must still exist
     * when the assets are deleted.
     */
    fun deleteActivity(id: Long) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id" +
                " FROM file_assets AS fa LEFT JOIN daily_activity_to_fileasset AS afa" +
                " ON afa.fileAssetId = fa.id WHERE afa.dailyActivityId = $id );")
        executeRaw(" DELETE FROM daily_activity_to_fileasset WHERE dailyActivityId = $id;")
        executeRaw(" DELETE FROM daily_activities WHERE id = $id;")
    }

    fun deleteByItinerary(itineraryId: Long) {
        findByItinerary(itineraryId).forEach { deleteActivity(it.id) }
    }

    /**
     * The first statement deletes only assets of the given type. The second then drops every link
     * row of this activity whose asset no longer exists, which also clears dangling links of any
     * other type.
     */
    fun deleteFileAssetsByType(dailyActivityId: Long, type: String) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id" +
                " FROM file_assets AS fa LEFT JOIN daily_activity_to_fileasset AS afa" +
                " ON afa.fileAssetId = fa.id WHERE afa.dailyActivityId = $dailyActivityId" +
                " AND fa.type = ? );", type)
        executeRaw(" DELETE FROM daily_activity_to_fileasset WHERE dailyActivityId = $dailyActivityId"
                + " AND fileAssetId NOT IN ( SELECT id FROM file_assets );")
    }

    fun findByItinerary(itineraryId: Long): List<DailyActivity> {
        return queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("itineraryId", itineraryId)
                .query()
    }

    @SuppressLint("WrongConstant")
    fun findFileAssets(dailyActivityId: Long, vararg types: String): List<FileAsset> {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN daily_activity_to_fileasset AS dfa ON fa.id = dfa.fileAssetId" +
                        " INNER JOIN daily_activities AS d ON dfa.dailyActivityId = d.id" +
                        " WHERE d.id = $dailyActivityId AND type IN (${types.joinToString(",") { "?" }});", *types)
        return visibleButtons.results.map {
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }
    }

    fun findFirstVideo(dailyActivityId: Long): FileAsset? {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN daily_activity_to_fileasset AS dfa ON fa.id = dfa.fileAssetId" +
                        " INNER JOIN daily_activities AS d ON dfa.dailyActivityId = d.id" +
                        " WHERE d.id = $dailyActivityId AND fa.type = 'VIDEO';")
        // All matching rows are mapped before firstOrNull, which returns null when the activity
        // has no VIDEO asset.
        return visibleButtons.results.map {
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }.firstOrNull()
    }

    /**
     * Filtering happens in memory after loading all of the itinerary's activities. Since filter
     * keeps order, the result stays sorted by position.
     */
    @Throws(SQLException::class)
    fun findByItineraryForDay(itineraryId: Long, day: Int): List<DailyActivity> {
        return queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("itineraryId", itineraryId)
                .query().filter { it.isActiveOn(day) }
    }
}
