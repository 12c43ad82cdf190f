/*
 * Scrolls a RecyclerView of TextView items so that a chosen position lands near the horizontal
 * center of the list. scrollAndCenter works out a direction from two positions, and scrollToCenter
 * asks the layout manager to scroll with an offset. computeCenterOffset derives that offset from
 * the width of an attached child and the list's width. centerOffset keeps the last computed offset
 * and is returned again when no child is attached or the orientation is not horizontal.
 */
package galsatia.pgs.com.galsatia.features.inspirations.namesbar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import java.util.Arrays

class CenteringRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    protected var centerOffset: Int = 0

    fun scrollAndCenter(scrollPosition: Int, actualPosition: Int) {
        // Passes forward = true when actualPosition is past the target. For example,
        // actualPosition 5 and scrollPosition 3 give forward true, and 3 and 3 give false.
        if (actualPosition > scrollPosition) {
            scrollToCenter(scrollPosition, true)
        } else {
            scrollToCenter(scrollPosition, false)
        }
    }

    fun scrollToCenter(scrollPosition: Int, forward: Boolean) {
        val layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(scrollPosition, computeCenterOffset(layoutManager.orientation, forward, scrollPosition))
        } else if (layoutManager is StaggeredGridLayoutManager) {
            var offset = computeCenterOffset(layoutManager.orientation, forward, scrollPosition)
            layoutManager.scrollToPositionWithOffset(scrollPosition, offset)
            // center again once the target item is among the visible children
            post {
                // This runs after the first scroll has been laid out, so the offset is measured
                // from the new children. If the target is still not visible, nothing changes.
                for (i in firstVisiblePosition..lastVisiblePosition) {
                    if (i == scrollPosition) {
                        offset = computeCenterOffset(layoutManager.orientation, forward, scrollPosition)
                        layoutManager.scrollToPositionWithOffset(scrollPosition, offset)
                    }
                }
            }
        } else {
            throw UnsupportedOperationException("unsupported layout manager")
        }
    }

    /**
     * Callers pass the layout orientation as spanCount, so the value 0 means horizontal here.
     */
    fun computeCenterOffset(spanCount: Int, forward: Boolean, scrollPosition: Int): Int {
        val childCount = this.getChildCount()
        var centerIndex = 0
        // The child that gets measured depends on direction and child count. Forward uses index 0
        // when fewer than 4 children are attached, otherwise 1. Backward uses 1 for scrollPosition
        // 1, 2 when exactly 3 children are attached, otherwise 1.
        if (forward) {
            centerIndex = if (childCount < 4) 0 else 1
        } else {
            if (scrollPosition == 1) {
                centerIndex = 1
            } else {
                centerIndex = if (childCount == 3) 2 else 1
            }
        }
        var view: View? = this.getChildAt(centerIndex)
        // Falls back to the first child when the chosen index is not attached, and to the last
        // stored offset when no child exists.
        if (view == null) {
            view = this.getChildAt(0)
            if (view == null) {
                return centerOffset
            }
        }
        val textBounds = Rect()
        // Every child must be a TextView, or this cast throws ClassCastException.
        val tv = view as TextView
        val paintText = tv.getPaint()
        val text = tv.getText().toString()
        paintText.getTextBounds(text, 0, text.length, textBounds)
        val rect = Rect()
        val textWidth = tv.getWidth()
        val textWidth2 = textWidth / 2

        // Lines up the child's midpoint with the center of the visible width. For a visible width
        // of 1080 and a child 200 wide, the offset is 540 - 100 = 440. When the list is not on
        // screen, its own width is used instead.
        if (this.getGlobalVisibleRect(rect)) {
            if (spanCount == 0) {
                centerOffset = rect.width() / 2 - textWidth2
            }
        } else {
            if (spanCount == 0) {
                val parentWidth = this.getWidth()
                centerOffset = parentWidth / 2 - textWidth2
            }
        }

        return centerOffset
    }

    /**
     * For a staggered grid, it sorts the first visible position of each span and takes the
     * smallest. Any other manager that is not linear fails the cast.
     */
    val firstVisiblePosition: Int
        get() {
            val layoutManager = layoutManager
            if (layoutManager is LinearLayoutManager) {
                return layoutManager.findFirstVisibleItemPosition()
            } else {
                val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                val firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)
                Arrays.sort(firstVisibleItemPositions)
                return firstVisibleItemPositions[0]
            }
        }

    /**
     * For a staggered grid, it sorts the last visible position of each span and takes the largest.
     */
    val lastVisiblePosition: Int
        get() {
            val layoutManager = layoutManager
            if (layoutManager is LinearLayoutManager) {
                return layoutManager.findLastVisibleItemPosition()
            } else {
                val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                val lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null)
                Arrays.sort(lastVisibleItemPositions)
                return lastVisibleItemPositions[lastVisibleItemPositions.size - 1]
            }
        }
}
