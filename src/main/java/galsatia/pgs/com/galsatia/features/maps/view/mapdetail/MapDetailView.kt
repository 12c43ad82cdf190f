/*
 * Shows map detail pages for either points of interest or nested locations inside a bottom sheet
 * whose pager holds one of two adapters, picked by the current Mode. showPois or showNestings must
 * run before selection or arrow clicks, since they set the lateinit adapters that selectItemById,
 * selectAdjacentItem and onButtonClick read. selectItemById switches the pager to the adapter
 * matching the mode, moves to the item, sets arrow and gradient visibility and sizes the sheet's
 * peek height from the screen height. Arrow and button clicks only hand the matching item to
 * caller callbacks, while sheet state changes reach the caller through SheetStateCallback, which
 * also resets the page's scroll.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.appex.oliverstravels.R
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Poi and Nesting choose which adapter and which header views are active; None holds until
     * setMode is first called, and any mode other than Poi falls through to the nesting adapter.
     */
    enum class Mode {
        Poi, Nesting, None
    }

    private lateinit var poiAdapter: MapPoiDetailPagerAdapter
    private lateinit var nestingAdapter: MapNestingDetailPagerAdapter
    /**
     * Last page view reported by an adapter callback; while this is null, setupScroll falls back
     * to looking up nestedScrollView.
     */
    private var scrollView: View? = null

    /**
     * Full physical screen height in pixels from system resources, the base for every peek height
     * in selectItemById.
     */
    private val screenHeight: Int

    private var mode = Mode.None

    init {
        screenHeight = Resources.getSystem().let { dm ->
            dm.displayMetrics.heightPixels
        }
        View.inflate(context, R.layout.map_detail_view, this)
    }

    /**
     * Shrinks the scrollable page view so it ends where the image or gallery area stops covering
     * the pager: its bottom becomes its top plus the pager's visible height minus that area's
     * visible height, so 1000 - 400 puts the bottom 600 px below the top. With forceFullExpand the
     * content also returns to its start, which is page 0 for a PDFView.
     */
    private fun setupScroll(forceFullExpand: Boolean = false) {
        val selectedView = scrollView ?: findViewById<View>(R.id.nestedScrollView)

        selectedView?.let {
            val viewPagerBounds = Rect()
            val viewPager = findViewById<ViewPager2>(R.id.map_detail_pager)
            viewPager.getLocalVisibleRect(viewPagerBounds)
            val scrollViewBounds = Rect()
            selectedView.getLocalVisibleRect(scrollViewBounds)
            val imageView = findViewById<ImageView>(R.id.poi_detail_image)
            val galleryView = findViewById<GalleryView>(R.id.nested_itinerary_view_images)
            val galleryViewBounds = Rect()
            imageView?.getLocalVisibleRect(galleryViewBounds)
            galleryView?.getLocalVisibleRect(galleryViewBounds)

            if (selectedView.bottom != selectedView.top + (viewPagerBounds.height() - galleryViewBounds.height())) {
                selectedView.bottom = selectedView.top + (viewPagerBounds.height() - galleryViewBounds.height())
            }

            if (forceFullExpand) {
                if (selectedView is PDFView) selectedView.jumpTo(0) else selectedView.scrollTo(0, 0)
            }
        }
    }

    private fun onNextArrowClick(
        doOnArrowClick: (MapDetailItem) -> Unit,
        nextButton: View
    ) {
        selectAdjacentItem(selectNext = true, callback = doOnArrowClick)
    }

    private fun onPreviousArrowClick(
        doOnArrowClick: (MapDetailItem) -> Unit,
        previousButton: View
    ) {
        selectAdjacentItem(selectNext = false, callback = doOnArrowClick)
    }

    /**
     * Finds the item one page after or before the pager's current page in the active adapter and
     * passes it to callback. At either end getOrNull yields null and nothing is called. The pager
     * itself is not moved here.
     */
    fun selectAdjacentItem(
        selectNext: Boolean,
        callback: (MapDetailItem) -> Unit
    ) {
        val itemCount = when (mode) {
            Mode.Poi ->
                poiAdapter.items
            else ->
                nestingAdapter.items
        }
        val nextPosition = findViewById<ViewPager2>(R.id.map_detail_pager).currentItem.let { if (selectNext) it + 1 else it - 1 }
        itemCount.getOrNull(nextPosition)?.let { callback.invoke(it) }
    }

    /**
     * Reads from the nesting adapter whatever the mode; setMode only shows the button that
     * triggers this in Nesting mode.
     */
    private fun onButtonClick(
        doOnButtonClick: (MapDetailItem) -> Unit,
        button: View
    ) {
        findViewById<ViewPager2>(R.id.map_detail_pager).currentItem.let {
            nestingAdapter.items.getOrNull(it)?.let { item -> doOnButtonClick.invoke(item) }
        }
    }

    /**
     * SRC_IN replaces the colour of the background's current drawable state but keeps its alpha,
     * so the shape stays and only the tint changes.
     */
    fun setBackgroundTint(colorInt: Int) {
        findViewById<View>(R.id.background_view).background.current.apply {
            colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        }
    }

    fun setOnClickCallbacks(
        doOnArrowClick: (MapDetailItem) -> Unit,
        doOnButtonClick: (MapDetailItem) -> Unit
    ) {
        // Swiping is turned off, so within this class the page only changes through setCurrentItem
        // in selectItemById.
        findViewById<ViewPager2>(R.id.map_detail_pager).isUserInputEnabled = false

        this.findViewById<ImageView>(R.id.map_detail_next).setOnClickListener {
            onNextArrowClick(doOnArrowClick, it)
        }
        this.findViewById<ImageView>(R.id.map_detail_previous).setOnClickListener {
            onPreviousArrowClick(doOnArrowClick, it)
        }
        this.findViewById<TextView>(R.id.map_detail_button).setOnClickListener {
            onButtonClick(doOnButtonClick, it)
        }
    }

    fun setBottomSheetCallbacks(
        hide: () -> Unit,
        offsetReached: (Boolean) -> Unit
    ) {
        BottomSheetBehavior.from(this.findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).apply {
            // Each call adds another callback, and callbacks added by earlier calls stay
            // registered.
            addBottomSheetCallback(SheetStateCallback(hide, offsetReached, this@MapDetailView))
        }
    }

    /**
     * Reuses the nesting adapter when it is already attached. If the pager has no adapter or holds
     * the POI adapter, a new nesting adapter replaces it and becomes nestingAdapter.
     */
    fun showNestings(activity: FragmentActivity, items: List<MapDetailItem.LocationItem>) {
        setMode(Mode.Nesting)
        val viewPager = findViewById<ViewPager2>(R.id.map_detail_pager)
        if (viewPager.adapter != null && viewPager.adapter !is MapPoiDetailPagerAdapter) {
            nestingAdapter.updateItems(items)
        } else {
            MapNestingDetailPagerAdapter(activity, items)
                .apply {
                    // Each page view the adapter reports becomes the scroll target and is sized at
                    // once.
                    viewCallback = {
                        scrollView = it
                        setupScroll()
                    }
                    nestingAdapter = this
                }.let {
                    viewPager.adapter = it
                }
        }
    }

    fun showPois(activity: FragmentActivity, items: List<MapDetailItem.Poi>) {
        setMode(Mode.Poi)
        val viewPager = findViewById<ViewPager2>(R.id.map_detail_pager)
        // Same pattern as showNestings: a new POI adapter is built when the pager has none or
        // holds the nesting adapter.
        if (viewPager.adapter != null && viewPager.adapter !is MapNestingDetailPagerAdapter) {
            poiAdapter.updateItems(items)
        } else {
            MapPoiDetailPagerAdapter(activity, items)
                .apply {
                    clickListener = {
                        scrollView = it
                        setupScroll()
                    }
                    poiAdapter = this
                }.let {
                    viewPager.adapter = it
                }
        }
    }

    /**
     * The caller hears the requested visibility right away, before the sheet finishes moving to
     * its new state.
     */
    fun setDetailVisible(visible: Boolean, onStateChanged: (Boolean) -> Unit) {
        visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            BottomSheetBehavior.from(this@MapDetailView.findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            BottomSheetBehavior.from(this@MapDetailView.findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN)
        }

        onStateChanged.invoke(visible)
    }

    fun showItem(item: MapDetailItem): Int {
        when (item) {
            is MapDetailItem.Poi -> setMode(Mode.Poi)
            else -> setMode(Mode.Nesting)
        }
        // Ids are compared as Int after toInt(), here and in selectItemById.
        return selectItemById(item.id.toInt())
    }

    /**
     * Returns -1 when no item in the active adapter has the id. Otherwise it returns the peek
     * height set on the sheet, which is 0 for a POI type not listed below.
     */
    fun selectItemById(id: Int): Int {
        val activeItems = if (mode == Mode.Poi) {
            findViewById<ViewPager2>(R.id.map_detail_pager).apply {
                if (adapter is MapNestingDetailPagerAdapter) {
                    adapter = poiAdapter
                }
            }
            poiAdapter.items
        } else {
            findViewById<ViewPager2>(R.id.map_detail_pager).apply {
                if (adapter is MapPoiDetailPagerAdapter) {
                    adapter = nestingAdapter
                }
            }
            nestingAdapter.items
        }

        val targetIndex = activeItems.indexOfFirst { it.id.toInt() == id }

        if (targetIndex < 0) {
            return -1
        }

        findViewById<ViewPager2>(R.id.map_detail_pager).setCurrentItem(targetIndex, false)

        // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
        findViewById<ImageView>(R.id.map_detail_previous).visibility = if (targetIndex > 0) View.VISIBLE else View.INVISIBLE

        val bottomSheetHeight: Int = if (mode == Mode.Poi) {
            findViewById<ImageView>(R.id.map_detail_next).visibility = if (targetIndex + 1 < poiAdapter.itemCount) View.VISIBLE else View.INVISIBLE
            val currentItem = poiAdapter.items[targetIndex] as MapDetailItem.Poi
            val type = poiAdapter.resolveType(currentItem)

            findViewById<View>(R.id.map_detail_bottom_gradient).apply {
                // The bottom gradient is shown only for the two POI types that carry text.
                visibility = if (type == MapPoiDetailPagerAdapter.Type.DetailText || type == MapPoiDetailPagerAdapter.Type.DetailImageAndText) View.VISIBLE else View.GONE
            }
            when (type) {
                // Integer division runs first: a 1925 px screen gives 1925 / 10 = 192, then 192 *
                // 4 = 768 px for an image-only page.
                MapPoiDetailPagerAdapter.Type.DetailImage -> screenHeight / 10 * 4
                MapPoiDetailPagerAdapter.Type.DetailText -> screenHeight / 10 * 3
                MapPoiDetailPagerAdapter.Type.DetailImageAndText -> screenHeight / 10 * 7
                MapPoiDetailPagerAdapter.Type.WebView -> screenHeight / 10 * 7
                MapPoiDetailPagerAdapter.Type.Pdf -> screenHeight / 10 * 7
                else -> 0
            }
        } else {
            findViewById<ImageView>(R.id.map_detail_next).visibility = if (targetIndex + 1 < nestingAdapter.itemCount) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.map_detail_bottom_gradient).apply {
                visibility = View.VISIBLE
            }
            screenHeight / 10 * 7
        }

        BottomSheetBehavior.from(this.findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).setPeekHeight(bottomSheetHeight)

        // A zero peek height sets the whole sheet layout to GONE, so no empty strip is left.
        findViewById<LinearLayout>(R.id.map_detail_bottom_sheet).visibility = if (bottomSheetHeight <= 0) View.GONE else View.VISIBLE

        return bottomSheetHeight
    }

    /**
     * Only stores the mode and toggles the name label (Poi) and the action button (Nesting). The
     * pager's adapter is not switched until selectItemById runs.
     */
    fun setMode(mode: Mode) {
        this.mode = mode
        findViewById<TextView>(R.id.map_detail_name).apply {
            visibility = if (mode == Mode.Poi) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.map_detail_button).apply {
            visibility = if (mode == Mode.Nesting) View.VISIBLE else View.GONE
        }
    }

    class SheetStateCallback(
        private val hide: () -> Unit,
        private val offsetReached: (Boolean) -> Unit,
        private val view: MapDetailView
    ) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(sheet: View, newState: Int) {
            // Collapsed and expanded both reset the page to its start through setupScroll(true)
            // and tell the caller whether the sheet is fully open; dragging, settling and other
            // states are ignored.
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> hide.invoke()
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    offsetReached.invoke(false)
                    view.setupScroll(true)
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    offsetReached.invoke(true)
                    view.setupScroll(true)
                }
                else -> {
                }
            }
        }

        override fun onSlide(sheet: View, slideOffset: Float) {}
    }
}
