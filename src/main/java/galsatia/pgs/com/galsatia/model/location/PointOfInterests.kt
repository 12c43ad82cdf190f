package galsatia.pgs.com.galsatia.model.location

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A point of interest shown on the maps; the same POI may belong to several itineraries
 * (PoiItinerary). Two POIs are equal when their server ids are; isSameAs compares the content.
 */
@DatabaseTable(tableName = "points_of_interests")
class PointOfInterests(
        @DatabaseField var name: String? = null,
        @DatabaseField var description: String? = null,
        @DatabaseField(id = true) var id: Int = 0,
        @DatabaseField override var latitude: Double? = null,
        @DatabaseField override var longitude: Double? = null,
        @DatabaseField var iconUrl: String? = null,
        @DatabaseField var iconUrl2x: String? = null,
        @DatabaseField var category: String? = null,
        @DatabaseField var address: String? = null,
        @DatabaseField var iconName: String? = null,
        @DatabaseField var photoUrl: String? = null,
        @DatabaseField var iconId: Int? = null,
        /** A web page about the place, null when there is none. */
        @DatabaseField var webpageUrl: String? = null,
        /** The itinerary location the POI belongs to, if any. */
        @DatabaseField var locationId: Int? = null
) : Serializable, MapPoint {
    /** The file to download for this POI (its photo). */
    val url: String? get() = photoUrl
    /** The small picture shown for it in lists (its icon). */
    val thumbnailUrl: String? get() = iconUrl2x ?: iconUrl
    val title: String? get() = name
    val iconLabel: String? get() = category

    fun isSameAs(other: PointOfInterests?): Boolean = other != null && id == other.id && name == other.name &&
            description == other.description && latitude == other.latitude && longitude == other.longitude &&
            iconUrl == other.iconUrl && iconUrl2x == other.iconUrl2x && category == other.category &&
            address == other.address && iconName == other.iconName && photoUrl == other.photoUrl &&
            iconId == other.iconId && webpageUrl == other.webpageUrl && locationId == other.locationId

    override fun equals(other: Any?) = other is PointOfInterests && other.id == id
    override fun hashCode() = id
    override fun toString() = "PointOfInterests(id=$id, name=$name)"
}
