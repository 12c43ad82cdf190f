/*
 * One POI list row; distance may be null, while distanceBasedOnUnit is displayed text.
 */
package app.poi

data class PoiListItem(
    val id: Int,
    val title: String,
    val description: String,
    val iconId: Int,
    val iconLabel: String,
    val iconPath: String,
    val distance: Double?,
    val distanceBasedOnUnit: String
)
