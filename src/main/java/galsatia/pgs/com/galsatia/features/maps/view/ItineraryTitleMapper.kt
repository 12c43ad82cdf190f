/*
 * Maps an itinerary to its title, or to null when the itinerary is null.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import galsatia.pgs.com.galsatia.model.Itinerary

object ItineraryTitleMapper : (Itinerary?) -> String? {
    override fun invoke(itinerary: Itinerary?): String? {
        return itinerary?.title
    }
}
