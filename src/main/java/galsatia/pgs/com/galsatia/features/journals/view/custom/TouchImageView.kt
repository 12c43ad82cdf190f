package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that shows its picture fitted to the view and lets the user pinch to zoom (1x to 4x)
 * and drag the zoomed picture; the picture never leaves the view.
 */
class TouchImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val imageMatrix0 = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = newScale / scale
            scale = newScale
            imageMatrix0.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        if (scaleType != ScaleType.MATRIX) startMatrixMode()
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                imageMatrix0.postTranslate(event.x - lastX, event.y - lastY)
                applyMatrix()
                lastX = event.x; lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Continue the drag from the finger that stays down.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining); lastY = event.getY(remaining)
            }
        }
        return true
    }

    /** Takes over the fitted position the view computed so the first gesture starts from it. */
    private fun startMatrixMode() {
        imageMatrix0.set(imageMatrix)
        scale = 1f
        scaleType = ScaleType.MATRIX
        imageMatrix = imageMatrix0
    }

    private fun applyMatrix() {
        val bounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        imageMatrix0.mapRect(bounds)
        // Centre a picture smaller than the view, otherwise keep its edges outside the view.
        val dx = if (bounds.width() <= width) (width - bounds.width()) / 2 - bounds.left
            else if (bounds.left > 0) -bounds.left else if (bounds.right < width) width - bounds.right else 0f
        val dy = if (bounds.height() <= height) (height - bounds.height()) / 2 - bounds.top
            else if (bounds.top > 0) -bounds.top else if (bounds.bottom < height) height - bounds.bottom else 0f
        imageMatrix0.postTranslate(dx, dy)
        imageMatrix = imageMatrix0
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 4f
    }
}
