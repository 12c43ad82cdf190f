/*
 * Builds a marker title from the itinerary's title and the feature's property_title, joined by a
 * comma.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import com.mapbox.geojson.Feature
import galsatia.pgs.com.galsatia.model.Itinerary

class MarkerTitle(private val feature: Feature) : (Itinerary?) -> String {
    override fun invoke(itinerary: Itinerary?): String {
        val propertyTitle = feature.getStringProperty("property_title")
        // A null itinerary or missing property puts the text "null" in its place, e.g. "null,
        // Museum".
        return "${itinerary?.title}, ${propertyTitle}"
    }
}
