/*
 * A join row linking a daily activity id to a file asset id. Equality and hashing depend only on
 * that pair of ids.
 */
package galsatia.pgs.com.galsatia.model.activities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "daily_activity_to_fileasset")
class DailyActivityFileAsset(
    @DatabaseField(columnName = "dailyActivityId") val dailyActivityId: Long = 0,
    @DatabaseField(columnName = "fileAssetId") val fileAssetId: Long = 0
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailyActivityFileAsset) return false

        if (dailyActivityId != other.dailyActivityId) return false
        return if (fileAssetId != other.fileAssetId) false else true
    }

    /**
     * The hash depends on order: ids (1, 2) give 33 while (2, 1) give 63.
     */
    override fun hashCode(): Int {
        return 31 * dailyActivityId.hashCode() + fileAssetId.hashCode()
    }

    override fun toString(): String {
        return "DailyActivityFileAsset(dailyActivityId=$dailyActivityId, fileAssetId=$fileAssetId)"
    }
}
