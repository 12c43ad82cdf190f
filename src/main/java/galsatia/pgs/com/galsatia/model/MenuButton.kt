package galsatia.pgs.com.galsatia.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A home-screen menu button of an itinerary, or a button of one day (daily). segue names the
 * screen it opens (ButtonType.segue); title and subtitle, when set, are the anchors
 * ("startDate"/"endDate") of the time window in which the button is active, shifted by the
 * offsets. The row id is generated; id is the server's.
 */
@DatabaseTable(tableName = "menu_buttons")
class MenuButton(
        @DatabaseField var id: Long? = null,
        @DatabaseField var label: String? = null,
        @DatabaseField var location: String? = null,
        @DatabaseField var screenOrUrl: String? = null,
        @DatabaseField(columnName = "segue") var action: String? = null,
        @DatabaseField var type: String? = null,
        @DatabaseField var description: String? = null,
        @DatabaseField var iconName: String? = null,
        @DatabaseField var title: String? = null,
        @DatabaseField var subtitle: String? = null,
        @DatabaseField var enabled: Boolean? = null,
        @DatabaseField var documentId: Long? = null,
        @DatabaseField var textKey: String? = null,
        @DatabaseField var startOffsetMinutes: Int? = null,
        @DatabaseField var endOffsetMinutes: Int? = null,
        @DatabaseField var position: Int? = null,
        @DatabaseField var backgroundColor: String? = null,
        @DatabaseField var textColor: String? = null,
        @DatabaseField var borderColor: String? = null,
        @DatabaseField(columnName = "itinerary_id", foreign = true) var itinerary: Itinerary? = null,
        @DatabaseField(columnName = "daily_id", foreign = true) var daily: Daily? = null,
        @DatabaseField(columnName = "_id", generatedId = true) var rowId: Int = 0
) : Serializable {

    /** A button of one day. */
    constructor(daily: Daily?, title: String?, segue: String?, url: String?, position: Int?, icon: String?,
                backgroundColor: String?, textColor: String?, borderColor: String?, type: String?) : this(
            label = title, screenOrUrl = url, action = segue, type = type, iconName = icon, position = position,
            backgroundColor = backgroundColor, textColor = textColor, borderColor = borderColor, daily = daily)

    val segue: String? get() = action
    val icon: String? get() = iconName
    val url: String? get() = screenOrUrl
    val screen: String? get() = screenOrUrl

    override fun toString() = "MenuButton(id=$id, label=$label, segue=$action, type=$type)"
}
