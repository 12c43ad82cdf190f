/*
 * Feeds a ViewPager2 one DailyFragment per entry of dailies, passing hideDays to every page. The
 * page position indexes the list directly, so one position yields both a fragment and its model.
 */
package app.daily

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment

/**
 * One DailyFragment page per day, in list order.
 */
class DailyPagerAdapter(
    activity: FragmentActivity,
    private val dailies: List<DailyViewModel>,
    private val hideDays: Boolean
) : FragmentStateAdapter(activity) {

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until dailies.size.
     */
    fun getDailyViewModel(position: Int): DailyViewModel = dailies[position]

    override fun getItemCount(): Int = dailies.size

    override fun createFragment(position: Int): Fragment = DailyFragment.newInstance(dailies[position], hideDays)
}
