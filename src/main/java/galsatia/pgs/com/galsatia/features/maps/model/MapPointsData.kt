package galsatia.pgs.com.galsatia.features.maps.model

import com.mapbox.mapboxsdk.geometry.LatLng
import poi.PoiDetail

/**
 * Everything the map shows for one itinerary: its POIs (with their assets), its locations
 * (with a nested itinerary where there is one), the POI icon ids the user enabled and the
 * reference point POI distances are measured from (null when unknown).
 */
data class MapPointsData(
    val pois: List<PoiDetail>?,
    val locations: List<MapDetailItem.LocationItem>,
    val enabledPoiIds: List<Int>?,
    val userLocation: LatLng? = null,
) {
    /** The enabled icon ids, as the filter of the icon bar. */
    val filters: List<Int>?
        get() = enabledPoiIds
}
