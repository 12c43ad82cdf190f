package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.overlay.OverlayInnerFragment
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment

/**
 * Pages of the inspirations screen: either the sections (one OverlayFragment per Overlay, in the
 * activity) or the pages of one section (one OverlayInnerFragment per image, in OverlayFragment).
 */
class OverlayPagerAdapter private constructor(
    fm: FragmentManager,
    private val count: Int,
    private val titles: (Int) -> CharSequence?,
    private val pages: (Int) -> Fragment
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** Sections; [topMargin] leaves room for the toolbar. */
    constructor(fm: FragmentManager, overlays: List<Overlay>, topMargin: Int) : this(
        fm, overlays.size, { overlays[it].title },
        { OverlayFragment.newInstance(overlays[it], topMargin, it == 0, it == overlays.size - 1) }
    )

    /** Pages of the section at [parentPosition] of inspiration [uid]. */
    constructor(fm: FragmentManager, pages: List<OverlayInner>, uid: Long, parentPosition: Int) : this(
        fm, pages.size, { null },
        { OverlayInnerFragment.newInstance(pages[it], uid, it == 0, parentPosition) }
    )

    override fun getCount(): Int = count

    override fun getItem(position: Int): Fragment = pages(position)

    override fun getPageTitle(position: Int): CharSequence? = titles(position)
}
