/*
 * Reads and deletes directory rows and the file assets linked to them through the
 * directory_to_fileasset join table, built on ORMLite's RuntimeExceptionDao. Directory lists come
 * from the query builder, sorted by position ascending. Asset reads, links and deletes use raw
 * SQL, and asset rows are mapped into FileAsset by column index. The observe methods wrap the
 * blocking lookups in Single.fromCallable, so no query runs until subscription.
 */
package app.itinerary.data

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.directory.Directory

class DirectoryDao(dao: Dao<Directory, Long>) : RuntimeExceptionDao<Directory, Long>(dao) {

    fun linkFileAsset(directoryId: Long, fileAssetId: Long) {
        executeRaw("INSERT INTO directory_to_fileasset (directoryId, fileAssetId) VALUES ('$directoryId', '$fileAssetId');")
    }

    /**
     * The order matters: asset rows are found through the link table, so they are deleted while
     * the links still exist. The directory's link rows go next and the directory row goes last.
     */
    fun deleteCascade(directoryId: Long) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id FROM file_assets AS fa LEFT JOIN directory_to_fileasset AS dfa ON dfa.fileAssetId = fa.id WHERE dfa.directoryId = $directoryId );")
        executeRaw(" DELETE FROM directory_to_fileasset WHERE directoryId = $directoryId;")
        executeRaw(" DELETE FROM directories WHERE id = $directoryId;")
    }

    fun deleteByItinerary(itineraryId: Long) {
        getByItineraryId(itineraryId).forEach {
            deleteCascade(it.id)
        }
    }

    /**
     * This first deletes the directory's assets of the given type, then drops its link rows that
     * now point to no asset. In the other order, the links needed to find those assets would
     * already be gone.
     */
    fun deleteFileAssetsByType(directoryId: Long, type: String) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id FROM file_assets AS fa LEFT JOIN directory_to_fileasset AS dfa ON dfa.fileAssetId = fa.id WHERE dfa.directoryId = $directoryId AND fa.type = '$type' );")
        executeRaw(" DELETE FROM directory_to_fileasset WHERE directoryId = $directoryId AND fileAssetId NOT IN ( SELECT id FROM file_assets );")
    }

    /**
     * The lookup runs on subscribe. In RxJava 2 a null from fromCallable, as for a missing id,
     * ends the Single with an error instead of a value.
     */
    fun observeById(id: Long): Single<Directory> {
        return Single.fromCallable { queryForId(id) }
    }

    fun getByItineraryId(itineraryId: Long): List<Directory> {
        return queryBuilder().orderBy("position", true)
            .where().eq("itineraryId", itineraryId)
            .query()
    }

    @Throws(SQLException::class)
    fun getByParentId(parentId: Long): List<Directory> {
        return queryBuilder().orderBy("position", true)
            .where().eq("parentId", parentId)
            .query()
    }

    fun observeByParentId(parentId: Long): Single<List<Directory>> {
        return Single.fromCallable { getByParentId(parentId) }
    }

    @SuppressLint("WrongConstant")
    fun getFileAssetsByTypes(directoryId: Long, vararg types: String): List<FileAsset> {
        // The types are quoted and comma-joined for the IN list, e.g. IMAGE and VIDEO become
        // 'IMAGE','VIDEO'.
        val rawResult = queryRaw("SELECT fa.* FROM file_assets AS fa INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId INNER JOIN directories AS d ON dfa.directoryId = d.id WHERE d.id = $directoryId and type in (${types.toList().joinToString(separator = "','", prefix = "'", postfix = "'")});")
        // Columns are read by position, so this mapping depends on file_assets keeping id first,
        // followed by the three columns FileAsset takes next.
        return rawResult.results.map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    fun getFileAssets(directoryId: Long): List<FileAsset> {
        val rawResult = queryRaw("SELECT fa.* FROM file_assets AS fa INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId INNER JOIN directories AS d ON dfa.directoryId = d.id WHERE d.id = $directoryId;")
        return rawResult.results.map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }
    }

    /**
     * This loads every VIDEO asset of the directory and returns the first, or null when there are
     * none. The query has no ORDER BY, so the database decides which video comes first.
     */
    fun getFirstVideo(directoryId: Long): FileAsset? {
        val rawResult = queryRaw("SELECT fa.* FROM file_assets AS fa INNER JOIN directory_to_fileasset AS dfa ON fa.id = dfa.fileAssetId INNER JOIN directories AS d ON dfa.directoryId = d.id WHERE d.id = $directoryId AND fa.type = 'VIDEO';")
        return rawResult.results.map { FileAsset(it[0].toLong(), it[1], it[2], it[3]) }.firstOrNull()
    }

    @Throws(SQLException::class)
    fun getRootByItinerary(itineraryId: Long): List<Directory> {
        return queryBuilder().orderBy("position", true)
            .where().eq("itineraryId", itineraryId).and().isNull("parentId")
            .query()
    }

    /**
     * The text matches anywhere in title or description because it is wrapped in % on both sides.
     * The parent's title is prefixed when there is one, e.g. Day 1 under Rome becomes Rome - Day
     * 1; root directories get a null ptitle from the LEFT JOIN and keep their own title.
     */
    @Throws(SQLException::class)
    fun searchByItinerary(itineraryId: Long, criteria: String): List<Directory> {
        // The search text is bound as query arguments instead of being concatenated into the SQL.
        return queryRaw("SELECT dir.id, dir.title, dir.description, dir_p.title AS ptitle, dir.itineraryId FROM directories AS dir LEFT JOIN directories AS dir_p ON dir_p.id = dir.parentId WHERE dir.itineraryId = $itineraryId AND (dir.title LIKE ? OR dir.description LIKE ?) ORDER BY dir.id ASC;", "%$criteria%", "%$criteria%")
            .results.map { Directory(it[0].toLong(), title = if (it[3] == null) it[1] else "${it[3]} - ${it[1]}", description = it[2], itineraryId = it[4].toLong()) }
    }

    fun observeSearch(itineraryId: Long, criteria: String): Single<List<Directory>> {
        return Single.fromCallable {
            searchByItinerary(
                itineraryId,
                criteria
            )
        }
    }

    /**
     * Each alias below forwards its arguments unchanged to the method on its right, so results and
     * exceptions are the same.
     */
    fun linkAsset(directoryId: Long, fileAssetId: Long) = linkFileAsset(directoryId, fileAssetId)
    fun assetsOfDirectory(directoryId: Long) = getFileAssets(directoryId)
    fun deleteAssetsOfType(directoryId: Long, type: String) = deleteFileAssetsByType(directoryId, type)
    fun deleteDirectory(directoryId: Long) = deleteCascade(directoryId)
    fun searchByTitle(itineraryId: Long, criteria: String) = observeSearch(itineraryId, criteria)
    fun directoriesForItinerary(itineraryId: Long) = getByItineraryId(itineraryId)
    fun assetsOfDirectoryType(directoryId: Long, type: String) = getFileAssetsByTypes(directoryId, type)
    fun getByIdSingle(id: Long) = observeById(id)
    fun getChildrenSingle(parentId: Long) = observeByParentId(parentId)
    fun rootDirectories(itineraryId: Long) = getRootByItinerary(itineraryId)
    fun childDirectories(parentId: Long) = getByParentId(parentId)
}
