/*
 * A closed set of previous-entry states: an itinerary by id, an inspiration by refCode, or one of
 * three singletons. The companion factories only build the two data cases.
 */
package app.sync

sealed class PreviousEntry {
    data class PreviousEntryIsItinerary(val itineraryId: Long) : PreviousEntry()
    data class PreviousEntryIsInspiration(val refCode: String) : PreviousEntry()
    object Unspecified : PreviousEntry()
    object Dismissed : PreviousEntry()
    object Skipped : PreviousEntry()

    companion object {
        fun PreviousInspirationEntry(refCode: String) = PreviousEntryIsInspiration(refCode)
        fun PreviousItineraryEntry(itineraryId: Long) = PreviousEntryIsItinerary(itineraryId)
    }
}
