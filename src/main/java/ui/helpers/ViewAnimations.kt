/*
 * Fades views out and hides them, restores them to full view, and fades out a left and right arrow
 * pair with timings taken from integer resources.
 */
package ui.helpers

import android.view.View
import com.appex.oliverstravels.R

/**
 * Visibility changes only when the fade ends; INVISIBLE keeps the view's layout space, while GONE
 * frees it.
 */
fun View.fadeOutAndHide(duration: Long,
                        delay: Long,
                        asInvisible: Boolean) = animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(delay)
        .withEndAction {
            setVisibility(if (asInvisible) View.INVISIBLE else View.GONE)
        }

fun View.showView() {
    // A fade leaves alpha at 0, so visibility alone would keep a faded view transparent.
    this.alpha = 1f
    this.setVisibility(View.VISIBLE)
}

fun hideArrows(leftArrow: View, rightArrow: View, asInvisible: Boolean = false) {
    val arraysHideDuration = leftArrow.resources.getInteger(R.integer.arrow_hiding_animation_length).toLong()
    // The delay resource becomes the start delay, so both arrows wait the same time and then fade
    // together.
    val arraysVisibilityDuration = leftArrow.resources.getInteger(R.integer.arrow_hiding_delay_length).toLong()
    leftArrow.fadeOutAndHide(arraysHideDuration, arraysVisibilityDuration, asInvisible)
    rightArrow.fadeOutAndHide(arraysHideDuration, arraysVisibilityDuration, asInvisible)
}

/** Extension form: leftArrow.hideArrows(rightArrow). */
@JvmName("hideArrowsExt")
fun View.hideArrows(rightArrow: View, asInvisible: Boolean = false) = hideArrows(this, rightArrow, asInvisible)

/** Argument form: showView(view). */
@JvmName("showViewOf")
fun showView(view: View) = view.showView()
