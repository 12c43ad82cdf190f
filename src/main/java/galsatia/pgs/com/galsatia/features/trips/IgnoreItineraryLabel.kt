/*
 * Analytics label function that returns null for every itinerary; it is the view model's default
 * label.
 */
package galsatia.pgs.com.galsatia.features.trips

import galsatia.pgs.com.galsatia.model.Itinerary

internal object IgnoreItineraryLabel : (Itinerary) -> String? {
    override fun invoke(itinerary: Itinerary): String? = null
}
