/*
 * Lets a window draw behind the system bars and pads a view by the bar insets so its content stays
 * clear of them. setupTransparency and setupBetterTransparency set the window flags and register
 * an insets callback on the view. That callback records the top inset in topInset and pads the
 * view. resetTopInsetFor takes the extra top padding away again.
 */
package galsatia.pgs.com.galsatia.utils.ui.toolbar

import android.view.View
import android.view.Window
import ui.helpers.doOnApplyWindowInsets

object TransparencyTool {

  /**
   * Stays -1 until an insets pass reaches one of the registered callbacks.
   */
  var topInset = -1

  fun resetTopInsetFor(view: View?) {
    view?.doOnApplyWindowInsets { v, _, padding ->
      v.setPadding(
        v.paddingLeft,
        padding.top,
        v.paddingRight,
        v.paddingBottom
      )
    }
  }

  fun setupTransparency(
    window: Window? = null,
    view: View? = null
  ) {
    window?.apply {
      decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    view?.doOnApplyWindowInsets { v, insets, padding ->
      topInset = insets.systemWindowInsetTop

      v.setPadding(
        v.paddingLeft,
        padding.top + insets.systemWindowInsetTop,
        v.paddingRight,
        v.paddingBottom
      )
    }
  }
  fun applyTransparency(window: Window? = null, view: View? = null) = setupTransparency(window, view)

  fun setBottomInset(value: Int){
    // The bottom inset is not kept.
  }
  fun setupBetterTransparency(
    window: Window? = null,
    view: View? = null,
    lightStatusBar: Boolean = false
  ) {
    window?.apply {
      // LIGHT_STATUS_BAR asks for dark status bar icons, for use over a light background.
      val flags: Int = if (lightStatusBar) {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      }
      decorView.systemUiVisibility = flags
    }

    view?.doOnApplyWindowInsets { v, insets, padding ->
      topInset = insets.systemWindowInsetTop
      setBottomInset(insets.systemWindowInsetBottom)

      // Unlike setupTransparency, this also grows the bottom padding by the bottom inset.
      v.setPadding(
        v.paddingLeft,
        padding.top + insets.systemWindowInsetTop,
        v.paddingRight,
        padding.bottom + insets.systemWindowInsetBottom
      )
    }
  }
}
