package galsatia.pgs.com.galsatia.features.maps.model

import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

/** Builds the detail-sheet item of a POI. */
object PoiItemFactory {
    /** Label used for POIs whose icon has none (same text as the icon bar's). */
    private const val DEFAULT_ICON_LABEL = "Other"

    /** distance is in metres from the reference point, null when unknown. */
    fun create(poi: PointOfInterests, asset: Asset?, distance: Double?): MapDetailItem.Poi {
        val latitude = poi.latitude
        val longitude = poi.longitude
        return MapDetailItem.Poi(
            id = poi.id.toLong(),
            name = poi.title ?: poi.name.orEmpty(),
            latLng = if (latitude != null && longitude != null) LatLng(latitude.toDouble(), longitude.toDouble()) else null,
            description = poi.description,
            fileUrl = poi.url,
            webpageUrl = poi.webpageUrl,
            iconId = poi.iconId ?: -1,
            iconLabel = poi.iconLabel?.takeIf { it.isNotBlank() } ?: DEFAULT_ICON_LABEL,
            asset = asset,
            distance = distance,
        )
    }
}
