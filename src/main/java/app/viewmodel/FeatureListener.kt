package app.viewmodel

/**
 * Receives taps from a feature list (app.maps.FeatureAdapter): the id is the (nested) itinerary
 * whose features should be shown.
 */
interface FeatureListener {
    fun onItinerarySelected(itineraryId: Long)

    /** The "See all" entry of a nested itinerary's main features opens its full features list. */
    fun showAllFeatures(nestedItineraryId: Long) = onItinerarySelected(nestedItineraryId)
}
