/*
 * Turns points of interest into map detail items, list rows and icon filters. Each point's
 * distance is measured from an optional position and formatted in metric or imperial units. The
 * Mapbox LatLng distance is in meters and is null when either side lacks coordinates. Every output
 * list is ordered the same way: icon labels that occur most often come first, then the order is
 * alphabetical. Wrappers at the end expose the extensions as plain functions.
 */
package app.itinerary3

import com.mapbox.mapboxsdk.geometry.LatLng
import poi.MapDetailItemFactory
import poi.PoiDetail
import app.poi.PoiListItem
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.utils.DistanceUnit
import java.util.Locale

const val DEFAULT_POI_ICON_LABEL = "Other"

private fun PointOfInterests.distanceTo(lng: LatLng?): Double? {
    return if (lng == null || latitude == null || longitude == null) {
        null
    } else {
        lng.distanceTo(LatLng(latitude!!.toDouble(), longitude!!.toDouble()))
    }
}

/**
 * The input is in meters. For example, 2,345 with KILOMETERS gives "2.3 km", 12,000 gives "12 km",
 * and 5,000 with MILES gives "3.1 mi". The numbers use the default locale, so the decimal
 * separator may be a comma. NaN fails every comparison and ends up as "".
 */
fun formatDistance(distance: Double, distanceUnit: DistanceUnit): String {
    return when (distanceUnit) {
        DistanceUnit.KILOMETERS -> when  {
            distance < 0 -> ""
            distance < 1 -> "<1 m"
            distance < 1000 -> "%.0f".format(distance).plus(" m")
            distance < 10_000 -> "%.1f".format(distance/1000).plus(" km")
            distance < 500_000 -> "%.0f".format(distance/1000).plus(" km")
            distance >= 500_000 -> ">500 km"
            else -> ""
        }
        DistanceUnit.MILES -> when  {
            distance < 0 -> ""
            distance < 0.3048 -> "<1 ft"
            distance < 1609.344 -> "%.0f".format(distance/0.3048).plus(" ft")
            distance < 16093.44 -> "%.1f".format(distance/1609.344).plus(" mi")
            distance < 804672 -> "%.0f".format(distance/1609.344).plus(" mi")
            distance >= 804672 -> ">500 mi"
            else -> ""
        }
    }
}

/**
 * A null list gives an empty result, and a point without a usable position gets a null distance.
 */
fun List<PoiDetail>?.toMapDetailItems(lng: LatLng?): List<MapDetailItem.Poi> {
    return this?.map {
        val distance = it.poi.distanceTo(lng)
        MapDetailItemFactory.create(it.poi, it.asset, distance)
    } ?: emptyList()
}

/**
 * A missing icon id becomes -1, and that id can also be matched as selected. A null or blank label
 * becomes DEFAULT_POI_ICON_LABEL. Frequencies are counted before distinctBy, so duplicate icons
 * still raise their label's rank; afterwards only the first entry per id is kept.
 */
fun List<PoiDetail>.buildIconFilters(selectedIconIds: List<Int>?): List<PoiItem.PoiIconItem> {
    return map {
        PoiItem.PoiIconItem(
                it.icon.iconId ?: -1,
                label = if (!it.icon.iconLabel.isNullOrBlank()) {
                    it.icon.iconLabel!!
                } else {
                    DEFAULT_POI_ICON_LABEL
                },
                localPath = it.localPath,
                isSelected = selectedIconIds?.contains(it.icon.iconId ?: -1) ?: false
        )
    }.sortIconFilters().distinctBy { it.id }
}

/**
 * Only a null icon label falls back to the default here, so a blank label is kept. A null distance
 * is shown as "—".
 */
fun List<PoiDetail>.toPoiListItems(lng: LatLng?, distanceUnit: DistanceUnit) = map {
    val iconPath = it.iconPath
    val center = it.poi

    val distance = center.distanceTo(lng)

    PoiListItem(
            id = center.id.toInt(),
            title = center.title.orEmpty(),
            description = center.description.orEmpty(),
            iconId = center.iconId ?: -1,
            iconLabel = center.iconLabel ?: DEFAULT_POI_ICON_LABEL,
            iconPath = iconPath,
            distance = distance,
            distanceBasedOnUnit = distance?.let { d -> formatDistance(d, distanceUnit) } ?: "—"
    )
}

// Most frequent icon labels first, then alphabetical by label and name.
fun List<MapDetailItem.Poi>.sortMapDetailItems(): List<MapDetailItem.Poi> {
    // Every item's label is a key here, so getValue below cannot miss. For example, labels Food,
    // Bar, Food put both Food items before Bar.
    val frequencyMap = groupBy { it.iconLabel }.mapValues { (_, items) -> items.size }

    val sorted = map { item -> Pair(item, frequencyMap.getValue(item.iconLabel)) }.sortedWith(
            compareByDescending<Pair<MapDetailItem.Poi, Int>> { it.second }
                    .thenBy { it.first.iconLabel.lowercase(Locale.getDefault()) }
                    .thenBy { it.first.name.lowercase(Locale.getDefault()) }
    )

    return sorted.map { it.first }
}

/**
 * Ranks in the same way as sortMapDetailItems, but breaks ties by title. sortedWith is stable, so
 * items that are equal on every key keep their input order.
 */
fun List<PoiListItem>.sortPoiItems(): List<PoiListItem> {
    val frequencyMap = groupBy { it.iconLabel }.mapValues { (_, items) -> items.size }

    val sorted = map { item -> Pair(item, frequencyMap.getValue(item.iconLabel)) }.sortedWith(
            compareByDescending<Pair<PoiListItem, Int>> { it.second }
                    .thenBy { it.first.iconLabel.lowercase(Locale.getDefault()) }
                    .thenBy { it.first.title.lowercase(Locale.getDefault()) }
    )

    return sorted.map { it.first }
}

/**
 * Ties on frequency are broken only by label, ignoring case under the default locale.
 */
fun List<PoiItem.PoiIconItem>.sortIconFilters(): List<PoiItem.PoiIconItem> {
    val frequencyMap = groupBy { it.label }.mapValues { (_, items) -> items.size }

    val sorted = map { item -> Pair(item, frequencyMap.getValue(item.label)) }.sortedWith(
            compareByDescending<Pair<PoiItem.PoiIconItem, Int>> { it.second }
                    .thenBy { it.first.label.lowercase(Locale.getDefault()) }
    )

    return sorted.map { it.first }
}

// Plain-call forms of the extensions above (callers pass the list as the first argument).
@JvmName("buildIconFiltersOf") fun buildIconFilters(pois: List<PoiDetail>, selectedIconIds: List<Int>?) = pois.buildIconFilters(selectedIconIds)
/**
 * The JvmName annotations are needed because each extension compiles to the same JVM signature as
 * its plain form, with the receiver as the first parameter.
 */
@JvmName("toMapDetailItemsOf") fun toMapDetailItems(pois: List<PoiDetail>?, lng: LatLng?) = pois.toMapDetailItems(lng)
@JvmName("sortMapDetailItemsOf") fun sortMapDetailItems(items: List<MapDetailItem.Poi>) = items.sortMapDetailItems()
@JvmName("toPoiListItemsOf") fun toPoiListItems(pois: List<PoiDetail>, lng: LatLng?, unit: DistanceUnit) = pois.toPoiListItems(lng, unit)
@JvmName("sortPoiItemsOf") fun sortPoiItems(items: List<PoiListItem>) = items.sortPoiItems()
