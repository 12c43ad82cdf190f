/*
 * Maps a row of the buttons table, holding a button's label, segue, icon path, optional file or
 * webpage url and the id of its owner.
 */
package galsatia.pgs.com.galsatia.model.common

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "buttons")
data class Button(
        @field:DatabaseField(columnName = "id", id = true)
        val id: Long = 0L,
        @field:DatabaseField
        val label: String = "",
        @field:DatabaseField
        val segue: String = "",
        @field:DatabaseField
        val iconPath: String = "",
        @field:DatabaseField
        val lastUpdate: Long = 0L,
        @field:DatabaseField
        val fileUrl: String? = null,
        @field:DatabaseField
        val webpageUrl: String? = null,
        @field:DatabaseField(columnName = "parentId")
        val ownerId: Long = 0L,
        @field:DatabaseField
        val type: String = "directory"
) {
    companion object
}
