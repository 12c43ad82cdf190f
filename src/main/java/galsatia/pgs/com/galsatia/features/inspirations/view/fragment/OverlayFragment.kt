/*
 * Shows one overlay's images in a swipeable pager, with left and right arrows that fade out after
 * a delay and reappear on each page change. The fragment registers on the EventBus in onCreate and
 * unregisters in onDestroy. bindViews (from onCreateView) must run before onViewCreated, which
 * reads the arguments, restores or makes a uid, builds the adapter and shows the arrows. Taps on
 * an arrow or its margin move one page; at either end an EndOfListEvent is posted instead of
 * moving. Each selected page also sends an analytics event.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.fragment

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import com.appex.oliverstravels.R
import ui.helpers.showView
import app.background.InspirationHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.view.custom.SwipeViewPager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.UUID
import app.events.InnerScrollTouchEvent
import pager.OverlayPagerAdapter

class OverlayFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    /**
     * Saved under "F_UID" and passed to the adapter; zero means unset, so a value is generated
     * once and then kept across recreation.
     */
    private var uid: Long = 0

    private var viewPager: SwipeViewPager? = null

    private var overlay: Overlay? = null
    private var adapter: OverlayPagerAdapter? = null
    @javax.inject.Inject
    lateinit var inspirationHolder: InspirationHolder

    private lateinit var leftArrow: View
    private lateinit var rightArrow: View

    private lateinit var leftArrowClickMargin: View
    private lateinit var rightArrowClickMargin: View

    private var hideArrowsRunnable: Runnable? = null
    private var handler: Handler? = null

    /**
     * Set true when an arrow fade starts and reset on page selection; while true, inner scroll
     * touches do not reschedule hiding.
     */
    private var innerScrolling: Boolean = false

    /**
     * Read from the arguments; first hides the left arrow on index 0 and last hides the right
     * arrow on the last index.
     */
    var first: Boolean = false
    var last: Boolean = false

    private fun hideArrows(duration: Long) {
        leftArrow.animate().alpha(0.0f).setDuration(duration).setListener(createArrowAnimatorListener(leftArrow))
        rightArrow.animate().alpha(0.0f).setDuration(duration).setListener(createArrowAnimatorListener(rightArrow))
    }

    private fun onLeftArrowClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        goToPreviousPage()
    }

    private fun onLeftArrowMarginClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        goToPreviousPage()
    }

    private fun onRightArrowClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        goToNextPage()
    }

    private fun onRightArrowMarginClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        goToNextPage()
    }

    /**
     * Cancels any running fade and the pending hide runnable, shows both arrows, hides those at a
     * bound, then schedules a delayed hide. Example with first=true, last=false and 3 pages:
     * position 0 hides the left arrow only; position 2 keeps both, so a right tap posts a NEXT
     * event.
     */
    fun updateArrowVisibility(position: Int) {
        LogUtils.logDebug(this::class.java, "checking arrow visibility state")
        leftArrow.clearAnimation()
        leftArrow.animate().cancel()
        rightArrow.clearAnimation()
        rightArrow.animate().cancel()

        hideArrowsRunnable?.let { handler?.removeCallbacks(it) }

        // Needs the adapter built in onViewCreated, or this throws.
        val lastIndex = adapter!!.count - 1

        leftArrow.showView()
        rightArrow.showView()

        if (first && position == 0) {
            leftArrow.visibility = View.GONE
        }
        if (last && position == lastIndex) {
            rightArrow.visibility = View.GONE
        }
        scheduleHideArrows(true)
    }

    /**
     * Does nothing while the pager is unbound, unlike moveToFirst, which throws then.
     */
    fun moveToFirstIfReady() {
        viewPager?.setCurrentItem(0, false)
    }

    fun moveToFirst() {
        viewPager!!.setCurrentItem(0, false)
    }

    /**
     * Returns the index jumped to; an empty adapter gives -1.
     */
    fun moveToLast(): Int {
        val lastIndex = adapter!!.count - 1
        viewPager!!.setCurrentItem(lastIndex, false)
        return lastIndex
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_overlay, container, false)
        bindViews(v)
        return v
    }

    /**
     * Label is built lazily from referenceCode, section and page; nothing is sent unless the
     * activity is a BaseActivity with a firebaseManager.
     */
    fun sendInspirationPageViewedEvent(section: String?, page: Int) {
        val act = (activity as? BaseActivity)
        act?.firebaseManager?.let {
            it.sendAnalyticsEvent(
                    R.string.ga_event_category_inspirations,
                    R.string.ga_event_action_inspirations_page_viewed,
                    { inspirationHolder.referenceCode + ", Section: " + section + ", Page: " + page })
        }
    }

    /**
     * Resets the pager to page 0 and drops the listener and the EventBus registration made in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewPager?.setCurrentItem(0, false)
        viewPager?.removeOnPageChangeListener(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("F_UID", uid)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keys must match those written by newInstance.
        arguments?.let {
            overlay = it.getParcelable("OVERLAY_ID")
            first = it.getBoolean("FIRST")
            last = it.getBoolean("LAST")
        }

        if (savedInstanceState != null) {
            uid = savedInstanceState.getLong("F_UID")
        }

        if (uid == 0L) {
            uid = UUID.randomUUID().mostSignificantBits
        }

        // overlay and its overlayImageDbs must be non-null here, or this throws.
        adapter = OverlayPagerAdapter(childFragmentManager, overlay!!.overlayImageDbs!!, uid, overlay!!.position)

        viewPager!!.adapter = adapter
        viewPager!!.currentItem = 0

        LogUtils.logDebug(this::class.java, "adapter size: ${adapter!!.count}")

        viewPager!!.addOnPageChangeListener(this)

        // Starts at page 0, so arrow state and the delayed hide are set up at once.
        updateArrowVisibility(0)
    }

    override fun onPageSelected(position: Int) {
        // scrolling done, reset inner scrolling
        innerScrolling = false

        updateArrowVisibility(position)

        val overlayName = overlay!!.title.toString()
        LogUtils.logDebug(this::class.java, "Current position: $position in overlay: $overlayName")
        // Reports the image's own position field plus one, so an image with position 0 is sent as
        // page 1.
        sendInspirationPageViewedEvent(overlay!!.title, overlay!!.overlayImageDbs!![position].position + 1)
    }

    /**
     * Hides the given arrow once its fade ends and marks the start of a fade in innerScrolling.
     */
    fun createArrowAnimatorListener(f: View): Animator.AnimatorListener {
        return object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                f.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                innerScrolling = true
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    fun getCurrentPage() = viewPager!!.currentItem

    /**
     * Hides the arrows immediately on an inner scroll touch, unless a fade has already started
     * since the last page change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInnerScrollViewTouch(event: InnerScrollTouchEvent) {
        if (!innerScrolling) {
            scheduleHideArrows()
        }
    }

    companion object {
        /**
         * Packs the overlay and flags into arguments, which onViewCreated reads back by the same
         * keys.
         */
        fun newInstance(overlay: Overlay, topMargin: Int, first: Boolean, last: Boolean): OverlayFragment {
            val args = Bundle()
            args.putParcelable("OVERLAY_ID", overlay)
            args.putInt("TOP_MARGIN", topMargin)
            args.putBoolean("FIRST", first)
            args.putBoolean("LAST", last)

            val fragment = OverlayFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Removes the previous runnable from the previous handler, then makes a new Handler for the
     * current thread and posts a fresh hide runnable after the configured delay, or at once when
     * withDelay is false. The arrows hide only once the posted runnable runs.
     */
    fun scheduleHideArrows(withDelay: Boolean = false) {
        hideArrowsRunnable?.let { handler?.removeCallbacks(it) }
        handler = Handler()
        val hideAnimationDuration =
                resources.getInteger(R.integer.arrow_hiding_animation_length)
                        .toLong()

        val runnable = Runnable { hideArrows(hideAnimationDuration) }
        hideArrowsRunnable = runnable

        handler?.removeCallbacks(runnable)

        if (withDelay) {
            val hideDelay =
                    resources.getInteger(R.integer.arrow_hiding_delay_length)
                            .toLong()

            handler?.postDelayed(runnable, hideDelay)
        } else {
            handler?.post(runnable)
        }
    }

    /**
     * Each arrow and its wider click margin lead to the same page move.
     */
    fun bindViews(view: View) {
        // bind views
        viewPager = view.findViewById(R.id.galleryViewPager)
        leftArrow = view.findViewById(R.id.leftArrow)
        leftArrowClickMargin = view.findViewById(R.id.left_arrow_click_margin)
        rightArrow = view.findViewById(R.id.rightArrow)
        rightArrowClickMargin = view.findViewById(R.id.right_arrow_click_margin)

        // add listeners
        leftArrow.setOnClickListener { clicked -> onLeftArrowClick(clicked) }
        leftArrowClickMargin.setOnClickListener { clicked -> onLeftArrowMarginClick(clicked) }
        rightArrow.setOnClickListener { clicked -> onRightArrowClick(clicked) }
        rightArrowClickMargin.setOnClickListener { clicked -> onRightArrowMarginClick(clicked) }
    }

    /**
     * On the first page, posts a PREVIOUS EndOfListEvent with that page instead of moving.
     */
    private fun goToPreviousPage() {
        val page = viewPager!!.currentItem
        if (page == 0) {
            EventBus.getDefault().post(EndOfListEvent(EndOfListEvent.EndType.PREVIOUS, page))
        } else {
            viewPager!!.currentItem = page - 1
        }
    }

    /**
     * On the last index, posts a NEXT event; with 4 pages that is index 3.
     */
    private fun goToNextPage() {
        val page = viewPager!!.currentItem
        if (page == adapter!!.count - 1) {
            EventBus.getDefault().post(EndOfListEvent(EndOfListEvent.EndType.NEXT, page))
        } else {
            viewPager!!.currentItem = page + 1
        }
    }
}
