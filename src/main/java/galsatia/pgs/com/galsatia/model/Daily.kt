/*
 * An ORMLite-persisted, serializable day of an itinerary, with foreign links to a photo asset, the
 * itinerary and a location, and child collections of menu buttons and documents whose rows point
 * back through their "daily" field.
 */
package galsatia.pgs.com.galsatia.model

import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location

/**
 * Rows are keyed by the _id column, and because every primary-constructor parameter has a default,
 * ORMLite can build an empty instance before filling it. The secondary constructor maps server
 * data: index 2 gives day 3 and position 2, name becomes headline, details becomes
 * shortInformation, lastUpdate is the current time, and menuButtonIds [4, 9] is stored as "4,9".
 * location and both collections stay null there.
 */
@DatabaseTable
class Daily(@DatabaseField(columnName = "_id", id = true) val id: Long = 0,
                 @DatabaseField(columnName = "day") val day: Int = 0,
                 @DatabaseField(columnName = "position") val position: Int = 0,
                 @DatabaseField val headline: String? = null,
                 @DatabaseField val shortInformation: String? = null,
                 @DatabaseField val lastUpdate: Long = 0,
                 @DatabaseField(columnName = "asset_id", foreign = true) val dailyPhoto: Asset? = null,
                 @DatabaseField(columnName = "itinerary_id", foreign = true) val itinerary: Itinerary? = null,
                 @DatabaseField(columnName = "location_id", foreign = true) val location: Location? = null,
                 @ForeignCollectionField(foreignFieldName = "daily") val menuButtons: ForeignCollection<MenuButton>? = null,
                 @ForeignCollectionField(foreignFieldName = "daily") val documents: ForeignCollection<DailyDocument>? = null,
                 @DatabaseField val displayLabel: String? = null,
                 @DatabaseField val overriddenFields: String? = null,
                 @DatabaseField val menuButtonIds: String? = null) : Serializable {

    /** A day of the brief as the server sends it; index is its 0-based place, so day = index + 1. */
    constructor(id: Long, name: String?, index: Int, details: String?, overriddenFields: List<String>?, displayLabel: String?,
                dailyPhoto: Asset?, itinerary: Itinerary?, menuButtonIds: List<Long>?) : this(id, index + 1, index, name, details,
            System.currentTimeMillis(), dailyPhoto, itinerary, displayLabel = displayLabel,
            overriddenFields = overriddenFields?.joinToString(","), menuButtonIds = menuButtonIds?.joinToString(","))

    /**
     * A new list is built on each read, and iterating a lazy ORMLite foreign collection queries
     * the database; it is null while documents is null.
     */
    val dailyDocuments: List<DailyDocument>? get() = documents?.toList()
}
