package app.itinerary.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A location of an itinerary (itineraryId) that opens another, nested itinerary
 * (nestedItineraryId), with the texts shown for it. Room table DbNestedItinerary (migration 2→3).
 */
@Entity(tableName = "DbNestedItinerary")
data class NestedItinerary(
        @PrimaryKey val locationId: Long,
        val itineraryId: Long,
        val nestedItineraryId: Long,
        val shortDescription: String?,
        val longDescription: String?,
        val displayBookNow: Boolean?
) {
    /** The itinerary that holds the location (the parent of the nested one). */
    val parentId: Long get() = itineraryId
}
