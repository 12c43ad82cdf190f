/*
 * Maps one link row in directory_to_fileasset, pairing a Directory id with a FileAsset id; it
 * declares no id column of its own.
 */
package galsatia.pgs.com.galsatia.model.directory

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "directory_to_fileasset")
data class DirectoryFileAsset(
        @field:DatabaseField(columnName = "directoryId")
        val directoryId: Long = 0,
        @field:DatabaseField(columnName = "fileAssetId")
        val fileAssetId: Long = 0
)
