package galsatia.pgs.com.galsatia.features.inspirations.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import org.greenrobot.eventbus.EventBus

import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Custom view pager that can respond to end of a list swipe events
 */
class SwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    internal var downX: Float = 0.toFloat()
    internal var upX: Float = 0.toFloat()
    private var itemCount: Int = 0

    /**
     * downX is recorded here because this method sees ACTION_DOWN even when a child later takes
     * the gesture. Interception is still left to super.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
        }
        return super.onInterceptTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // An edge event is raised only when the swipe passes SWIPE_THRESHOLD on the last or
            // first page. For example, down at 400 and up at 200 give a delta of 200, past 150.
            // The touch is then still handed to super.
            MotionEvent.ACTION_UP -> {
                upX = ev.x
                val swipeDelta = downX - upX
                // Swipe left (next)
                if (swipeDelta > 0 && swipeDelta > SWIPE_THRESHOLD) {
                    LogUtils.logDebug(SwipeViewPager::class.java, "SWIPING RIGHT")
                    if (currentItem == itemCount - 1) {
                        val endOfListEvent = EndOfListEvent(EndOfListEvent.EndType.NEXT, currentItem)
                        EventBus.getDefault().post(endOfListEvent)
                        return super.onTouchEvent(ev)
                    }

                } else if (swipeDelta < 0 && -swipeDelta > SWIPE_THRESHOLD) {
                    LogUtils.logDebug(SwipeViewPager::class.java, "SWIPING LEFT")
                    if (currentItem == 0) {
                        // Swipe right (previous)
                        val endOfListEvent = EndOfListEvent(EndOfListEvent.EndType.PREVIOUS, currentItem)
                        EventBus.getDefault().post(endOfListEvent)
                        return super.onTouchEvent(ev)
                    }

                }
            }
        }

        return super.onTouchEvent(ev)
    }

    /**
     * itemCount is only assigned here, so the last-page check uses the value read when the adapter
     * was set. A null adapter keeps the old value.
     */
    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        adapter?.let {
            itemCount = it.count
        }
    }

    companion object {
        const val SWIPE_THRESHOLD = 150
    }

}
