/*
 * Builds a NestedItinerary from a nested itinerary response plus a location response. Both public
 * entry points end in buildItinerary. buildItinerary takes the id from the location response and
 * the nested id, both descriptions and the book-now flag from the itinerary response.
 */
package app.sync

import app.itinerary.db.NestedItinerary

import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse

object ItineraryMapper {
fun mapItinerary(
    itineraryResponse: NestedItineraryResponse,
    createdAt: Long,
    locationResponse: LocationResponse
): NestedItinerary =
        buildItinerary(itineraryResponse, createdAt, locationResponse)

/**
 * Forwards itineraryId as the createdAt argument, so it ends up in the entity's second constructor
 * slot.
 */
fun toNestedItinerary(itineraryResponse: NestedItineraryResponse, itineraryId: Long, locationResponse: LocationResponse) = mapItinerary(itineraryResponse, itineraryId, locationResponse)

fun buildItinerary(
    itineraryResponse: NestedItineraryResponse,
    createdAt: Long,
    locationResponse: LocationResponse
): NestedItinerary {
    return NestedItinerary(
            locationResponse.id,
            createdAt,
            itineraryResponse.nestedItineraryId,
            itineraryResponse.shortDescription,
            itineraryResponse.longDescription,
            itineraryResponse.displayBookNow
    )
}
}
