/*
 * Freezes a translate animation while paused is true by moving its start time forward on every
 * frame, so the elapsed time and the drawn position stay fixed.
 */
package app.animation

import android.view.animation.Transformation
import android.view.animation.TranslateAnimation

class PausableTranslateAnimation(fromXDelta: Float, toXDelta: Float, fromYDelta: Float, toYDelta: Float)
    : TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta) {

    var pauseOffset: Long = 0
    var paused = false

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {
        if (paused && pauseOffset == 0L) {
            // On the first paused frame this stores how far the animation had run; a zero offset
            // counts as nothing stored yet.
            pauseOffset = currentTime - startTime
        }
        if (paused) {
            startTime = (currentTime - pauseOffset)
        }
        return super.getTransformation(currentTime, outTransformation)
    }
}
