/*
 * Defines the stored form of a trip feature and maps a server FeatureResponse into it for one
 * itinerary; FeatureDaoImpl reads and writes these rows.
 */
package app.itinerary.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse

/** A feature (facility) of a trip, e.g. of a hotel. Room table DbFeature (migration 2→3). */
@Entity(tableName = "DbFeature")
data class Feature(
        @PrimaryKey(autoGenerate = true) val id: Long = 0,
        val backendId: Long,
        val itineraryId: Long,
        val iconId: Int,
        val name: String,
        val isFeatured: Boolean,
        val groupName: String
)

/**
 * The id keeps its default 0, so the insert statement leaves the key to SQLite, and the response's
 * iconId is narrowed to Int for the column.
 */
fun FeatureResponse.toFeature(itineraryId: Long): Feature =
        Feature(backendId = backendId, itineraryId = itineraryId, iconId = iconId.toInt(), name = name,
                isFeatured = isFeatured, groupName = groupName)

/**
 * Gives callers a plain function form of the toFeature extension, with the same result.
 */
object FeatureMapper {
    fun toFeature(response: FeatureResponse, itineraryId: Long): Feature = response.toFeature(itineraryId)
}
