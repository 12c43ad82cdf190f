package galsatia.pgs.com.galsatia.features.maps.model

/**
 * What the map screen was opened for: one POI (poiId) or one itinerary location (locationId);
 * both null shows the whole itinerary.
 */
data class MapBundleData(
    val poiId: Int? = null,
    val locationId: Int? = null,
)

/** The map screen's launch arguments, built by MapActivity as MapArguments(poiId, singleLocationId). */
typealias MapArguments = MapBundleData
