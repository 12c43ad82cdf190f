/*
 * An ORMLite row for a daily activity tied to an itinerary by id, with a weekday bitmask limiting
 * the days it applies to. Weekday.toMask builds that mask from day names, and isActiveOn reads it
 * back for a 1-based day number. equals, hashCode and toString cover all nine columns, so two
 * instances are equal only when every stored value matches.
 */
package galsatia.pgs.com.galsatia.model.activities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Locale

@DatabaseTable(tableName = "daily_activities")
class DailyActivity
constructor(
    @DatabaseField(columnName = "id", id = true) val id: Long = 0,
    @DatabaseField val title: String = "",
    @DatabaseField val description: String = "",
    @DatabaseField val lastUpdate: Int = 0,
    @DatabaseField val weekdaysRestriction: Int = 0,
    @DatabaseField(columnName = "itineraryId") val itineraryId: Long = -1,
    @DatabaseField(canBeNull = true) val backgroundImage: String? = null,
    @DatabaseField(canBeNull = true) val video: String? = null,
    @DatabaseField(canBeNull = false, columnName = "position") val position: Int = -1) {

    // Each weekday owns one bit, Monday the lowest, so different days never share a bit.
    enum class Weekday(private val dayName: String, val mask: Int) {

        MONDAY("monday", 1),
        TUESDAY("tuesday", 1 shl 1),
        WEDNESDAY("wednesday", 1 shl 2),
        THURSDAY("thursday", 1 shl 3),
        FRIDAY("friday", 1 shl 4),
        SATURDAY("saturday", 1 shl 5),
        SUNDAY("sunday", 1 shl 6);

        companion object {

            /**
             * Names are upper-cased in the root locale, so case does not matter. An unknown name
             * makes valueOf throw IllegalArgumentException. An empty list gives 0, which
             * isActiveOn treats as every day. Masks are summed rather than OR-ed, so ["monday",
             * "friday"] gives 17 and day 5 passes, but ["monday", "monday"] gives 2, the Tuesday
             * bit.
             */
            fun toMask(list: List<String>): Int {
                return list.map { valueOf(it.uppercase(Locale.ROOT)).mask }.sum()
            }
        }
    }

    // A restriction of 0 allows every day; otherwise bit (day - 1) marks an allowed weekday.
    fun isActiveOn(day: Int): Boolean = weekdaysRestriction == 0 || (weekdaysRestriction shr (day - 1) and 1) == 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailyActivity) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (lastUpdate != other.lastUpdate) return false
        if (weekdaysRestriction != other.weekdaysRestriction) return false
        if (itineraryId != other.itineraryId) return false
        if (backgroundImage != other.backgroundImage) return false
        if (video != other.video) return false

        return position == other.position
    }

    // Fields are folded in the same order equals checks them, with null strings counting as 0, so
    // equal objects hash alike.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + lastUpdate
        result = 31 * result + weekdaysRestriction
        result = 31 * result + itineraryId.hashCode()
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        result = 31 * result + (video?.hashCode() ?: 0)
        result = 31 * result + position
        return result
    }

    override fun toString(): String {
        return "DailyActivity(id=$id, title=$title, description=$description, lastUpdate=$lastUpdate, weekdaysRestriction=$weekdaysRestriction, itineraryId=$itineraryId, backgroundImage=$backgroundImage, video=$video, position=$position)"
    }
}
