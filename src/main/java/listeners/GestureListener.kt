package listeners

import android.view.GestureDetector
import android.view.MotionEvent
import galsatia.pgs.com.galsatia.features.home.view.MainSwipeManager
import kotlin.math.abs

/**
 * Turns a vertical fling on the home screen into a swipe UP or DOWN of the panels
 * (MainSwipeManager). Horizontal and short flings are left to the views.
 */
class GestureListener(private val onSwipe: (MainSwipeManager.Direction) -> Unit) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val dy = e2.y - start.y
        if (abs(dy) < MIN_DISTANCE_PX || abs(dy) < abs(e2.x - start.x) || abs(velocityY) < MIN_VELOCITY) return false
        onSwipe(if (dy < 0) MainSwipeManager.Direction.UP else MainSwipeManager.Direction.DOWN)
        return true
    }

    private companion object {
        const val MIN_DISTANCE_PX = 120
        const val MIN_VELOCITY = 200
    }
}
