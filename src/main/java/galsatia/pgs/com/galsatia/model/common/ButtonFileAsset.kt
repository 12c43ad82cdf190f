/*
 * Maps one link row in button_to_fileasset, pairing a Button id with a FileAsset id; it declares
 * no id column of its own.
 */
package galsatia.pgs.com.galsatia.model.common

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "button_to_fileasset")
data class ButtonFileAsset(
        @field:DatabaseField(columnName = "buttonId")
        val buttonId: Long = 0,
        @field:DatabaseField(columnName = "fileAssetId")
        val fileAssetId: Long = 0
)
