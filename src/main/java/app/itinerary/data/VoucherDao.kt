/*
 * Reads and deletes vouchers through ORMLite and manages their file assets through the
 * voucher_to_fileasset join table. Asset queries join file_assets through the link table to the
 * voucher and rebuild each FileAsset positionally from the first four columns. Deletes run assets,
 * then links, then the voucher row. The short methods at the end forward to the fuller ones, for
 * example findBackgroundImage asks for the first asset of type BACKGROUND_IMAGE.
 */
package app.itinerary.data

import android.annotation.SuppressLint
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

class VoucherDao(dao: Dao<Voucher, Long>) : RuntimeExceptionDao<Voucher, Long>(dao) {

    /**
     * The query is deferred until subscription. A null result for an unknown id ends the Single
     * with an error in RxJava 2.
     */
    fun getByIdAsync(id: Long): Single<Voucher> {
        return Single.fromCallable {
            queryForId(id)
        }
    }
    fun linkFileAsset(voucherId: Long, fileAssetId: Long) {
        executeRaw("INSERT INTO voucher_to_fileasset (voucherId, fileAssetId) " +
                "VALUES ('$voucherId', '$fileAssetId');")
    }

    fun deleteVouchersByItinerary(itineraryId: Long) {
        // Vouchers are deleted one by one through deleteVoucher, so each voucher's assets and
        // links are removed too.
        findByItinerary(itineraryId).forEach { deleteVoucher(it.id) }
    }

    /**
     * Assets go first because their subquery reaches them only through the link rows deleted in
     * the next statement.
     */
    fun deleteVoucher(id: Long) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id" +
                " FROM file_assets AS fa LEFT JOIN voucher_to_fileasset AS vfa" +
                " ON vfa.fileAssetId = fa.id WHERE vfa.voucherId = $id );")
        executeRaw(" DELETE FROM voucher_to_fileasset WHERE voucherId = $id;")
        executeRaw(" DELETE FROM vouchers WHERE id = $id;")
    }

    /**
     * After removing this voucher's assets of the given type, this drops every link of the voucher
     * whose asset row no longer exists, whatever its type.
     */
    fun deleteFileAssetsByType(voucherId: Long, type: String) {
        executeRaw(" DELETE FROM file_assets WHERE id IN ( SELECT fa.id" +
                " FROM file_assets AS fa LEFT JOIN voucher_to_fileasset AS vfa" +
                " ON vfa.fileAssetId = fa.id WHERE vfa.voucherId = $voucherId" +
                " AND fa.type = ? );", type)
        executeRaw(" DELETE FROM voucher_to_fileasset WHERE voucherId = $voucherId"
                + " AND fileAssetId NOT IN ( SELECT id FROM file_assets );")
    }

    /**
     * The results are sorted ascending by position, which is the order callers receive.
     */
    fun findByItinerary(itineraryId: Long): List<Voucher> {
        return queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("itineraryId", itineraryId)
                .query()
    }

    @SuppressLint("WrongConstant")
    fun findFileAssets(voucherId: Long, vararg types: String): List<FileAsset> {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN voucher_to_fileasset AS dfa ON fa.id = dfa.fileAssetId" +
                        " INNER JOIN vouchers AS d ON dfa.voucherId = d.id" +
                        " WHERE d.id = $voucherId AND type IN (${types.joinToString(",") { "?" }});", *types)
        return visibleButtons.results.map {
            // Only the first four columns are used: index 0 is parsed as Long and the next three
            // are passed as strings.
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }
    }

    fun findAllFileAssets(voucherId: Long): List<FileAsset> {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN voucher_to_fileasset AS vfa ON fa.id = vfa.fileAssetId" +
                        " INNER JOIN vouchers AS v ON vfa.voucherId = v.id" +
                        " WHERE v.id = $voucherId;")
        return visibleButtons.results.map {
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }
    }
    @Throws(SQLException::class)
    fun findFileAssetsByType(voucherId: Long, type: String): List<FileAsset> {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN voucher_to_fileasset AS vfa ON fa.id = vfa.fileAssetId" +
                        " INNER JOIN vouchers AS v ON vfa.voucherId = v.id" +
                        " WHERE v.id = $voucherId AND fa.type = ?;", type)
        return visibleButtons.results.map {
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }
    }

    /**
     * This loads every asset of the type and keeps the first, or null when the voucher has none.
     */
    @Throws(SQLException::class)
    fun findFirstFileAsset(voucherId: Long, type: String): FileAsset? {
        return findFileAssetsByType(voucherId, type).firstOrNull()
    }

    /**
     * The type is fixed to VIDEO in the SQL, and null is returned when no such asset is linked.
     */
    fun findFirstVideo(voucherId: Long): FileAsset? {
        val visibleButtons = queryRaw(
                "SELECT fa.* FROM file_assets AS fa" +
                        " INNER JOIN voucher_to_fileasset AS dfa ON fa.id = dfa.fileAssetId" +
                        " INNER JOIN vouchers AS d ON dfa.voucherId = d.id" +
                        " WHERE d.id = $voucherId AND fa.type = 'VIDEO';")
        return visibleButtons.results.map {
            FileAsset(it[0].toLong(), it[1], it[2], it[3])
        }.firstOrNull()
    }

    /**
     * These one-line methods forward unchanged to the methods above and add no behaviour of their
     * own.
     */
    fun getAssets(voucherId: Long) = findAllFileAssets(voucherId)
    fun getByItinerary(itineraryId: Long) = findByItinerary(itineraryId)
    fun getFirstAssetOfType(voucherId: Long, type: String) = findFirstFileAsset(voucherId, type)
    fun getAssetsOfType(voucherId: Long, type: String) = findFileAssetsByType(voucherId, type)
    fun observeById(id: Long) = getByIdAsync(id)
    fun linkAsset(voucherId: Long, fileAssetId: Long) = linkFileAsset(voucherId, fileAssetId)
    fun deleteAssetsOfType(voucherId: Long, type: String) = deleteFileAssetsByType(voucherId, type)
    fun findBackgroundImage(voucherId: Long) = findFirstFileAsset(voucherId, "BACKGROUND_IMAGE")
}
