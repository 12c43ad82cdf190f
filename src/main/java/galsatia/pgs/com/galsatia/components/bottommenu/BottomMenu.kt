/*
 * A horizontal bottom menu built on ConstraintLayout that wraps a RecyclerView of buttons and a
 * hint arrow. XML attributes choose the arrow drawable and whether the gradient and margin views
 * show. The host installs the adapter with setupAdapter and then calls refreshLayout or
 * setupLayout with the available width. The arrow is shown when the items overflow that width and
 * fades out after a delay. A forward scroll hides it and notifies scrollListener.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.appex.oliverstravels.R
import decorations.ButtonItemDecoration
import ui.helpers.showView

/**
 * Only the two-argument constructor exists, so attrs must be non-null; this suits XML inflation.
 */
class BottomMenu(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * The value is read once at construction and used as the animator's start delay in
     * milliseconds.
     */
    private val arrowHidingDelay = resources.getInteger(R.integer.arrow_hiding_delay_length_bottom_menu).toLong()

    /**
     * Runs after hideArrow on every forward scroll step, so it may fire many times in one gesture.
     */
    var scrollListener: (() -> Unit)? = null
    private val arrowAnimator: ObjectAnimator
    /**
     * hideArrow never clears this, so after the first showing only force=true lets
     * showArrowIfOverflow show the arrow again.
     */
    private var arrowShown = false

    init {
        // attachToRoot=true makes the inflated views children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_menu, this, true)

        // Indices 0, 1 and 2 follow the attribute order in the BottomMenu styleable, so reordering
        // that declaration changes what each read means.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.BottomMenu, 0, 0)
        try {
            findViewById<ImageView>(R.id.bottom_menu_arrow).setImageResource(array.getResourceId(0, R.drawable.ic_bottom_menu_arrow_dark))

            if (array.getBoolean(2, false)) {
                findViewById<View>(R.id.bottom_menu_gradient).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.bottom_menu_gradient).visibility = View.GONE
            }

            if (array.getBoolean(1, true)) {
                findViewById<View>(R.id.bottom_menu_margin).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.bottom_menu_margin).visibility = View.GONE
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            array.recycle()
        }

        findViewById<RecyclerView>(R.id.bottom_menu_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only dx>0 (content moving toward its end) counts; vertical and backward scrolls
                // are ignored.
                if (dx > 0) {
                    hideArrow()
                    scrollListener?.invoke()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // Tapping the arrow scrolls to the last menu item
        findViewById<ImageView>(R.id.bottom_menu_arrow).setOnClickListener {
            findViewById<RecyclerView>(R.id.bottom_menu_recycler).run {
                // With no adapter set, a tap does nothing.
                adapter?.run {
                    smoothScrollToPosition(itemCount - 1)
                }
            }
        }

        // With a single value, the animation runs from the arrow's current alpha to 0.
        arrowAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.bottom_menu_arrow), "alpha", 0f)

        arrowAnimator.apply {
            // The arrow stays fully opaque for this delay before fading.
            startDelay = arrowHidingDelay
        }
    }

    /**
     * Each call adds another ButtonItemDecoration on top of any already added.
     */
    fun setupAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        findViewById<RecyclerView>(R.id.bottom_menu_recycler).run {
            addItemDecoration(ButtonItemDecoration())
            this.adapter = adapter
        }
    }

    // Shows the arrow when the items are wider than the given width; returns null without an adapter
    fun showArrowIfOverflow(itemCountTotal: Int, force: Boolean = false) =
        findViewById<RecyclerView>(R.id.bottom_menu_recycler).adapter?.run {
            // itemCountTotal is compared as a pixel width, for example 5 items of 80px give 400,
            // which is more than 360, so the arrow shows.
            if ((!arrowShown || force) && itemCount * resources.getDimension(R.dimen.bottom_menu_item_width) > itemCountTotal) {
                showArrow()
            }
        }

    /**
     * Not forced, so this has no effect once the arrow has been shown.
     */
    fun refreshLayout(width: Int) = showArrowIfOverflow(width)

    fun setupLayout(width: Int, force: Boolean) = showArrowIfOverflow(width, force)

    fun showArrow() {
        findViewById<View>(R.id.bottom_menu_arrow).showView()
        // Restarts the delayed fade each time.
        arrowAnimator.start()
        arrowShown = true
    }

    fun hideArrow() {
        // Cancelling stops a pending or running fade and leaves alpha at its current value.
        arrowAnimator.cancel()
        // INVISIBLE keeps the arrow's layout space, so the surrounding constraints do not shift.
        findViewById<View>(R.id.bottom_menu_arrow).visibility = View.INVISIBLE
    }

}
