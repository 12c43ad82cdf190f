/*
 * Join row in voucher_to_fileasset that links one voucher id to one file asset id; neither column
 * is declared as a key.
 */
package galsatia.pgs.com.galsatia.model.vouchers

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "voucher_to_fileasset")
data class VoucherFileAsset(
        @DatabaseField(columnName = "voucherId")
        val voucherId: Long = 0,

        @DatabaseField(columnName = "fileAssetId")
        val fileAssetId: Long = 0
)
