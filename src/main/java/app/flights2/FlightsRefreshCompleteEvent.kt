/*
 * Immutable payload carrying an itinerary id and whether its flight refresh succeeded.
 */
package app.flights2

data class FlightsRefreshCompleteEvent(val itineraryId: Long, val isSuccessful: Boolean)
