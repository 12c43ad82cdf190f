/*
 * Holds one voucher of an itinerary, with a mutable image path that defaults to empty.
 */
package app.itinerary2

data class VoucherItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    var imagePath: String = ""
) : ItineraryItem()
