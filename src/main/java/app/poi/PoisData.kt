/*
 * Bundles POI details, locations, optional daily and selected location ids, selected icon ids and
 * the distance unit.
 */
package app.poi

import poi.PoiDetail
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

data class PoisData(
    val poisWithAssets: List<PoiDetail>,
    val locations: List<Location>,
    val dailyLocationId: Int?,
    val selectedPoiIconIds: List<Int>?,
    val selectedLocationId: Int?,
    val distanceUnit: DistanceUnit
)
