package ui.helpers

import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/** The padding a view had before any window insets were added to it. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] with the view, the window insets and the view's original padding each time the
 * insets are applied, so the padding can be set from the original values (never accumulated).
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        block(v, insets, initialPadding)
        insets
    }
    requestApplyInsetsWhenAttached()
}

private fun View.requestApplyInsetsWhenAttached() {
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/** Full-screen login pages: content under a transparent status bar, the container padded clear of the bars. */
object WindowInsetsHelper {

    @JvmStatic
    fun applyWindowInsets(scrollView: ViewGroup, container: View, window: Window) {
        // The scroll view keeps its own padding; the container inside it gets the insets.
        scrollView.clipToPadding = false
        TransparencyTool.setupBetterTransparency(window, container)
    }
}

/** Same set-up for the pages that style the status bar themselves (operator code page). */
object StatusBarStyler {

    @JvmStatic
    fun applyTransparency(scrollView: ViewGroup, container: View, window: Window) =
        WindowInsetsHelper.applyWindowInsets(scrollView, container, window)
}
