/*
 * Backs a ViewPager2 with one fragment page per key in itemsMap, and each page fragment receives
 * only its position. setItems empties and refills the map, including one passed in by the caller,
 * then refreshes all pages.
 */
package app.dailyactivities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.itinerary2.DailyActivityItem
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListFragment

class DailyActivitiesPagerAdapter(activity: FragmentActivity, private val itemsMap: MutableMap<Int, List<DailyActivityItem>> = mutableMapOf()) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = itemsMap.size

    override fun createFragment(position: Int): Fragment {
        return DailyActivitiesListFragment.newInstance(position)
    }

    fun setItems(items: HashMap<Int, List<DailyActivityItem>>) {
        this.itemsMap.clear()
        this.itemsMap.putAll(items)
        notifyDataSetChanged()
    }
}
