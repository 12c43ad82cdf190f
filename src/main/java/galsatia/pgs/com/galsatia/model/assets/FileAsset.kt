/*
 * Maps a row of file_assets: a remote url, a type, and a localPath that stays mutable after the
 * row is created.
 */
package galsatia.pgs.com.galsatia.model.assets

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "file_assets")
data class FileAsset(
        @field:DatabaseField(columnName = "id", generatedId = true)
        val id: Long = 0,
        @field:DatabaseField
        val url: String = "",
        @field:DatabaseField(columnName = "type")
        val type: String = "",
        @field:DatabaseField
        var localPath: String = ""
) {
    companion object
}
