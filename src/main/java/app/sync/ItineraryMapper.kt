package app.sync

import nesting.NestedItinerary

import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse

/**
 * Converts a nested itinerary response into a NestedItinerary.
 */
fun mapItinerary(
    itineraryResponse: NestedItineraryResponse,
    createdAt: Long,
    locationResponse: LocationResponse
): NestedItinerary =
        buildItinerary(itineraryResponse, createdAt, locationResponse)

fun buildItinerary(
    itineraryResponse: NestedItineraryResponse,
    createdAt: Long,
    locationResponse: LocationResponse
): NestedItinerary {
    // The id comes from the location response, not the itinerary response.
    return NestedItinerary(
            locationResponse.id,
            createdAt,
            itineraryResponse.timeZoneId,
            itineraryResponse.defaultLang,
            itineraryResponse.withMoments,
            itineraryResponse.briefPdfLinkId
    )
}
