/*
 * Supplies NestedItineraryFragment pages for nested location items to a ViewPager2, and each
 * fragment receives its item as a parcelable argument. Every page's click listener forwards its
 * view to viewCallback, which MapDetailView sets to size the scroll area. updateItems replaces the
 * whole item list, and ids built from hash codes let the base adapter tell which existing
 * fragments still match an item.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapNestingDetailPagerAdapter(activity: FragmentActivity, items: List<MapDetailItem>) :
    FragmentStateAdapter(activity) {

    /**
     * Every incoming item is cast to LocationItem, so any other MapDetailItem subtype throws
     * ClassCastException.
     */
    var items: List<MapDetailItem.LocationItem> = items.map { it as MapDetailItem.LocationItem }
        private set

    /**
     * The listeners read this property only when they run, so fragments wired before it is
     * assigned still reach the callback set later.
     */
    var viewCallback: ((View) -> Unit)? = null

    init {
        // Pages restored after recreation are not built by createFragment, so they get the
        // listener here.
        activity.supportFragmentManager.fragments.filterIsInstance<NestedItineraryFragment>()
            .forEach { fragment -> fragment.clickListener = { viewCallback?.invoke(it) } }
    }

    fun updateItems(items: List<MapDetailItem>) {
        this.items = items.map { it as MapDetailItem.LocationItem }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Ids come from each item's hashCode. After updateItems, containsItem reports whether an old
     * page id still matches a current item, which decides whether that item's fragment is kept.
     */
    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = items.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int) =
        items[position].let { item ->
            NestedItineraryFragment().also { fragment ->
                fragment.clickListener = {
                    viewCallback?.invoke(it)
                }
            }.apply {
                arguments = (Bundle().apply { putParcelable("NESTED_ITINERARY_ARGS", item) })
            }
        }
}
