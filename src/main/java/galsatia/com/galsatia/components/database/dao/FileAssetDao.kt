/*
 * Reads and updates FileAsset rows, mostly through junction tables that link file_assets to
 * buttons, vouchers, daily activities or directories. The raw joins select fa.* and rebuild each
 * FileAsset from the first four string columns, so they rely on file_assets' column order matching
 * the constructor. FileAssetType picks the table names through Data. getAssetsForButton feeds
 * deleteFirstForButton and replaceUrl, which both act on its first result.
 */
package galsatia.com.galsatia.components.database.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.assets.FileAsset

class FileAssetDao(dao: Dao<FileAsset, Long>) : RuntimeExceptionDao<FileAsset, Long>(dao) {

    fun deleteFirstForButton(buttonId: Long) {
        // Precondition: the button has at least one linked asset, otherwise indexing [0] throws.
        // Only the first of several is deleted.
        deleteById(getAssetsForButton(buttonId)[0].id)
    }

    fun getAssetsForButton(buttonId: Long): List<FileAsset> {
        // Column 0 is parsed as the Long id and columns 1 to 3 are passed on as strings.
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN button_to_fileasset AS bfa ON fa.id = bfa.fileAssetId " +
                "INNER JOIN buttons AS b ON bfa.buttonId = b.id " +
                "WHERE b.id = $buttonId;"
        ).results.map { result ->
            FileAsset(result[0].toLong(), result[1], result[2], result[3])
        }
    }

    fun getFirstForButton(buttonId: Long, type: String): FileAsset? {
        // Same join as getAssetsForButton, with type bound as a ? argument; returns the first
        // match or null.
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN button_to_fileasset AS df ON fa.id = df.fileAssetId " +
                "INNER JOIN buttons AS b ON df.buttonId = b.id " +
                "WHERE b.id = $buttonId AND fa.type = ?;",
            type
        ).map { result ->
            FileAsset(result[0].toLong(), result[1], result[2], result[3])
        }.firstOrNull()
    }

    // Junction table and column names that link file assets to their owning table
    data class Data(val table1: String, val column1: String, val table2: String, val column2: String)

    fun getAssetsLinkedTo(targetId: Long, type: FileAssetType): List<FileAsset> {
        /**
         * Destructuring takes the Data fields by position, so each branch must give junction
         * table, file asset column, target table and target column in that order.
         */
        val (junctionTable, fileAssetColumn, targetTable, targetColumn) = when(type) {
            FileAssetType.VOUCHER -> Data("voucher_to_fileasset", "fileAssetId", "vouchers", "voucherId")
            FileAssetType.ACTIVITY -> Data("daily_activity_to_fileasset", "fileAssetId", "daily_activities", "dailyActivityId")
            FileAssetType.DIRECTORY -> Data("directory_to_fileasset", "fileAssetId", "directories", "directoryId")
        }
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN $junctionTable AS tf ON fa.id = tf.$fileAssetColumn " +
                "INNER JOIN $targetTable AS t ON tf.$targetColumn = t.id " +
                "WHERE t.id = $targetId;"
        ).results.map { result ->
            FileAsset(result[0].toLong(), result[1], result[2], result[3])
        }
    }

    fun getFirstLinked(targetId: Long, assetType: FileAssetType, imageType: String): FileAsset? {
        // Same table choice as getAssetsLinkedTo, with imageType bound as an argument; returns the
        // first asset of that type or null.
        val (junctionTable, fileAssetColumn, targetTable, targetColumn) = when(assetType) {
            FileAssetType.VOUCHER -> Data("voucher_to_fileasset", "fileAssetId", "vouchers", "voucherId")
            FileAssetType.ACTIVITY -> Data("daily_activity_to_fileasset", "fileAssetId", "daily_activities", "dailyActivityId")
            FileAssetType.DIRECTORY -> Data("directory_to_fileasset", "fileAssetId", "directories", "directoryId")
        }
        return queryRaw(
                "SELECT fa.* FROM file_assets AS fa " +
                "INNER JOIN $junctionTable AS tf ON fa.id = tf.$fileAssetColumn " +
                "INNER JOIN $targetTable AS t ON tf.$targetColumn = t.id " +
                "WHERE t.id = $targetId AND fa.type = ?;",
            imageType
        ).results.map { result ->
            FileAsset(result[0].toLong(), result[1], result[2], result[3])
        }.firstOrNull()
    }

    fun observeLinkedAssets(targetId: Long, type: FileAssetType): io.reactivex.Single<List<FileAsset>> {
        return io.reactivex.Single.fromCallable<List<FileAsset>> { getAssetsLinkedTo(targetId, type) }
    }

    enum class FileAssetType {
        DIRECTORY, VOUCHER, ACTIVITY
    }

    fun getByLocalPath(path: String): FileAsset? {
        return queryBuilder().where().eq("localPath", path).queryForFirst()
    }

    fun replaceUrl(buttonId: Long, newUrl: String) {
        val fileAsset = getAssetsForButton(buttonId)[0]
        // Rebuilds the asset from id, newUrl and type only, and update writes the whole object.
        // Any other column gets what the three-argument constructor supplies.
        update(FileAsset(fileAsset.id, newUrl, fileAsset.type))
    }

    fun updateUrlById(assetId: Long, newUrl: String) {
        // Changes only the url column, leaving the rest of the stored row intact; an unknown id
        // updates nothing.
        val updateBuilder = updateBuilder()
        updateBuilder.where().eq("id", assetId)
        updateBuilder.updateColumnValue("url", newUrl)
        updateBuilder.update()
    }

}
