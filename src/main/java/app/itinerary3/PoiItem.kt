/*
 * Closed set of selectable point-of-interest entries: one with resource-id label and icon, one
 * with a text label and local file path.
 */
package app.itinerary3

sealed class PoiItem(open val id: Int, open var isSelected: Boolean) {
    data class StaticPoiIconItem(
        override val id: Int,
        val labelResId: Int,
        val iconResId: Int,
        override var isSelected: Boolean
    ) : PoiItem(id, isSelected)

    data class PoiIconItem(
        override val id: Int,
        val label: String,
        val localPath: String,
        override var isSelected: Boolean
    ) : PoiItem(id, isSelected) { val selected get() = isSelected }
}
