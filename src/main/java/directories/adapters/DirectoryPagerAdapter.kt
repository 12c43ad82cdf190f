/*
 * Supplies one fragment per directory item for a ViewPager, choosing a text, image or video
 * fragment from the item's media flags. setItems swaps the content. Because getItemPosition always
 * answers POSITION_NONE, every page is rebuilt after the change.
 */
package directories.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.itinerary2.DirectoryItem
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment

class DirectoryPagerAdapter(fm: FragmentManager, list: MutableList<DirectoryItem> = ArrayList()) :
    FragmentStatePagerAdapter(
        fm,
        // Only the current fragment is resumed
        1
    ) {

    /**
     * The constructor's list is kept by reference, so setItems also empties and refills the list
     * the caller passed in.
     */
    private val items = list

    override fun getItem(position: Int): Fragment {
        val item = items[position]

        return when {
            // Text
            !item.hasVideo && !item.hasImage -> DirectoryTextFragment.newInstance()

            // Image
            !item.hasVideo && item.hasImage -> {
                // An image item gets the image fragment only when it is a detail. For example,
                // hasImage true, hasVideo false and isDetail false gives a text fragment.
                return when {
                    item.isDetail -> DirectoryImageFragment.newInstance()
                    else -> DirectoryTextFragment.newInstance()
                }
            }

            // Video
            else -> DirectoryVideoFragment.newInstance()
        }
    }

    override fun getCount(): Int = items.size

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    fun setItems(items: List<DirectoryItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
