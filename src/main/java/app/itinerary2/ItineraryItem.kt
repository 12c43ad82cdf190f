package app.itinerary2

/** An entry of a directory, voucher or daily-activity list, as the list screens show it. */
abstract class ItineraryItem {
    abstract val id: Long
    abstract val title: String
    abstract val itineraryId: Long
    abstract val description: String
    abstract var hasVideo: Boolean
    abstract var hasImage: Boolean
}

/** Opens the details screen of the item. */
data class ItemTarget(val item: ItineraryItem) : OpenTarget()
