/*
 * Holds one daily activity of an itinerary, with an optional day, a weekday restriction value and
 * a mutable image path.
 */
package app.itinerary2

import org.joda.time.DateTime

data class DailyActivityItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    var imagePath: String = "",
    val weekdaysRestriction: Int = 0,
    val day: DateTime?
) : ItineraryItem()
