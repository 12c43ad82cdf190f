/*
 * Wraps a ViewPager2 with left and right arrows and click areas that page one item at a time. A
 * page-change callback registered at construction shows or hides each arrow from the selected
 * position and the item count, then hands both arrows to hideArrows. Either click area scrolls
 * with animation and then notifies onArrowClickListener.
 */
package galsatia.pgs.com.galsatia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.binding.GalleryViewBinding
import app.gallery.GalleryAdapter
import functions.Supplier
import ui.helpers.hideArrows
import ui.helpers.showView

class GalleryView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's child; it must
     * be declared before init because initializers run in order and setupListeners reads binding.
     */
    private val binding = GalleryViewBinding.inflate(LayoutInflater.from(context), this, true)

    var onArrowClickListener: Supplier<Unit>? = null

    init {
        setupListeners()
    }

    /**
     * The setter jumps without animation, unlike the arrow clicks.
     */
    var currentItem: Int
        get() = binding.viewPager.currentItem
        set(value) = binding.viewPager.setCurrentItem(value, false)

    fun setAdapter(adapter: FragmentStateAdapter) {
        binding.viewPager.adapter = adapter
    }

    fun setAdapter(adapter: RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>) {
        binding.viewPager.adapter = adapter
    }

    fun setupListeners() {
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(i: Int) {
                super.onPageSelected(i)
                binding.viewPager.adapter?.let {
                    // With zero or one item no arrow visibility is changed, and hideArrows is
                    // skipped too.
                    if (it.itemCount < 2) {
                        return
                    }

                    if (i < 1) {
                        binding.galleryLeftArrow.visibility = View.GONE
                        binding.galleryRightArrow.showView()
                    } else if (i >= it.itemCount - 1) {
                        binding.galleryRightArrow.visibility = View.GONE
                        binding.galleryLeftArrow.showView()
                    } else {
                        binding.galleryLeftArrow.showView()
                        binding.galleryRightArrow.showView()
                    }
                    binding.galleryLeftArrow.hideArrows(binding.galleryRightArrow)
                }
            }
        })

        binding.leftClickArea.setOnClickListener { onLeftArrowClick(it) }
        binding.rightClickArea.setOnClickListener { onRightArrowClick(it) }
    }

    private fun onLeftArrowClick(view: View) {
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)

        // The listener fires after every click, even on the first or last page.
        onArrowClickListener?.invoke()
    }

    private fun onRightArrowClick(view: View) {
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)

        onArrowClickListener?.invoke()
    }
}
