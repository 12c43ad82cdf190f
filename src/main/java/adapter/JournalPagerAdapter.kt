package adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment

/**
 * One JournalsFragment page per trip day. Pages that currently exist can be looked up by position.
 */
class JournalPagerAdapter(
    fragmentManager: FragmentManager,
    private val days: List<DailyViewModel>,
    private val hasMultipleParticipants: Boolean,
    private val isOfflineMode: Boolean,
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = SparseArray<JournalsFragment>()

    override fun getCount(): Int = days.size

    override fun getItem(position: Int): Fragment = JournalsFragment().apply {
        arguments = JournalsFragment.createDailyArgs(position, days[position], hasMultipleParticipants, isOfflineMode)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is JournalsFragment) pages.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        pages.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /** The page at position, or null when it is not created (or already destroyed). */
    fun getFragmentAt(position: Int): JournalsFragment? = pages.get(position)
}
