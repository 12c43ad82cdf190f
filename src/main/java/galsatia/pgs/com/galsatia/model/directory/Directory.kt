/*
 * Maps a row of the directories table: a titled entry tied to an itinerary, with its level,
 * position, optional background image and video, and an optional parent directory id.
 */
package galsatia.pgs.com.galsatia.model.directory

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "directories")
data class Directory(
        @field:DatabaseField(columnName = "id", id = true)
        val id: Long = 0L,
        @field:DatabaseField
        val title: String = "",
        @field:DatabaseField
        val description: String = "",
        @field:DatabaseField
        val lastUpdate: Int = 0,
        @field:DatabaseField(columnName = "entryType")
        val entryType: String = "",
        @field:DatabaseField(columnName = "itineraryId")
        val itineraryId: Long = 0L,
        @field:DatabaseField
        val level: Int = 0,
        @field:DatabaseField(canBeNull = true)
        val backgroundImage: String? = null,
        @field:DatabaseField(canBeNull = true)
        val video: String? = null,
        @field:DatabaseField(canBeNull = true, columnName = "parentId")
        val parentId: Long? = null,
        @field:DatabaseField(canBeNull = false, columnName = "position")
        val position: Int = -1
) {
    companion object
}
