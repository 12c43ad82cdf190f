package app.itinerary3

import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow

/**
 * Filters overlay rows, and decides when an inspiration needs reloading.
 */
object InspirationUtils {
fun excludeChangedRows(
    toRemove: List<OverlayRow>,
    toChange: List<OverlayRow>
): MutableList<OverlayRow> {

    // Keeps, in original order, the rows of toRemove whose id matches no row in toChange; cost
    // grows with the product of both list sizes.
    val filteredRowsToRemove = mutableListOf<OverlayRow>()
    toRemove.forEach { rowToRemove ->
        var doRemove = true
        for (rowToChange in toChange) {
            if (rowToRemove.id == rowToChange.id) {
                doRemove = false
                break
            }
        }
        if (doRemove) {
            filteredRowsToRemove.add(rowToRemove)
        }
    }
    return filteredRowsToRemove
}

@JvmName("shouldRefreshInspiration") fun shouldRefresh(inspiration: Inspiration, force: Boolean, staleDuration: Int, now: Long) = inspiration.shouldRefresh(force, staleDuration, now)
fun Inspiration.shouldRefresh(force: Boolean, staleDuration: Int, now: Long): Boolean {
    // For example, now 10000, date time 4000 and staleDuration 5000 give 6000 > 5000, so refresh;
    // force or a null date refresh at once.
    return force || getDate() == null
            || now - getDate()!!.getTime() > staleDuration
}
}
