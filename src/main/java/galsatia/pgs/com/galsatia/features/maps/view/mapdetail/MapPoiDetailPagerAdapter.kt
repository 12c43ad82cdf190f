/*
 * Supplies ViewPager2 with one page fragment per POI item. resolveType classifies each item.
 * createFragment turns the WebView and Pdf types into their own fragments and every other type
 * into a DetailFragment, passing the URL or text through arguments. Every page routes clicks into
 * the shared clickListener, which is read at click time, so it may be set after construction.
 * updateItems swaps the list and moves the id range so that old pages are dropped and rebuilt.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import poidetail.DetailFragment
import poidetail.PdfFragment
import poidetail.WebViewFragment
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapPoiDetailPagerAdapter(
    activity: FragmentActivity,
    list: List<MapDetailItem>
) : FragmentStateAdapter(activity) {

    enum class Type {
        WebView,
        Pdf,
        DetailImage,
        DetailText,
        DetailImageAndText,
        Other
    }

    /**
     * Every element must be a MapDetailItem.Poi; any other kind makes the cast throw.
     */
    var items: List<MapDetailItem.Poi> = list.map { it as MapDetailItem.Poi }
        private set

    var clickListener: ((View) -> Unit)? = null

    init {
        // Pages restored after recreation are not built by createFragment, so they get the
        // listener here.
        activity.supportFragmentManager.fragments.forEach { fragment ->
            when (fragment) {
                is WebViewFragment -> fragment.setOnClickListener { clickListener?.invoke(it) }
                is PdfFragment -> fragment.setOnClickListener { clickListener?.invoke(it) }
                is DetailFragment -> fragment.setOnClickListener { clickListener?.invoke(it) }
            }
        }
    }

    /**
     * Start of the id range; the current list uses ids idBase through idBase + items.size - 1.
     */
    private var idBase = 0L

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long = idBase + position

    override fun containsItem(itemId: Long): Boolean = itemId >= idBase && itemId < idBase + items.size

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        return when (resolveType(item)) {
            Type.WebView -> WebViewFragment().apply {
                setOnClickListener { clickListener?.invoke(it) }
                arguments = Bundle().apply { putString("WEBPAGE_URL_KEY", item.url) }
            }
            Type.Pdf -> PdfFragment().apply {
                setOnClickListener { clickListener?.invoke(it) }
                // A titled item without an asset also resolves to Pdf, so the URL passed here may
                // be null.
                arguments = Bundle().apply { putString("FILE_URL_KEY", item.asset?.url) }
            }
            else -> DetailFragment().apply {
                setOnClickListener { clickListener?.invoke(it) }
                arguments = Bundle().apply {
                    item.asset?.url?.let { putString("FILE_URL_KEY", it) }
                    item.description?.let { putString("DESCRIPTION_KEY", it) }
                }
            }
        }
    }

    // A URL wins; otherwise a titled item is an image (POI_IMAGE asset) or a PDF, an untitled one plain text.
    fun resolveType(item: MapDetailItem.Poi): Type {
        return when {
            !item.url.isNullOrEmpty() -> Type.WebView
            !item.title.isNullOrEmpty() -> {
                if (item.asset?.type == "POI_IMAGE") {
                    if (item.description.isNullOrEmpty()) Type.DetailImage else Type.DetailImageAndText
                } else {
                    Type.Pdf
                }
            }
            else -> {
                if (item.description.isNullOrEmpty()) Type.Other else Type.DetailText
            }
        }
    }

    fun updateItems(list: List<MapDetailItem>) {
        // Moving the base past the old range gives the new list fresh ids, so containsItem rejects
        // the old ids and their fragments are discarded. Example: 3 items hold ids 0 to 2; after
        // updating to 2 items, idBase is 3, the ids are 3 and 4, and containsItem(1) is false.
        idBase += items.size
        items = list.map { it as MapDetailItem.Poi }
        notifyDataSetChanged()
    }
}
