/*
 * Records the root view's width and height after its first global layout into shared fields
 * readable anywhere; both stay 0 until the listener added by trackRootViewSize has fired.
 */
package app.itinerary3

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import ui.helpers.HtmlUtils
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ScreenSize {

    /**
     * Written only by RootViewSizeListener; the JvmName getters sit beside the explicit getWidth
     * and getHeight functions.
     */
    var width: Int = 0
        @JvmName("width") get
        private set
    var height: Int = 0
        @JvmName("height") get
        private set
    fun getWidth() = width
    fun getHeight() = height
    fun getDisplayMetrics(context: Context) = getDisplayMetrics2(context)

    /**
     * Returns the metrics object held by the context's resources, as the resources supply it.
     */
    fun getDisplayMetrics2(context: Context) : DisplayMetrics {
        var dm : DisplayMetrics? = null
        var resources = context.resources
        dm = resources.displayMetrics
        return dm
    }

    fun trackRootViewSize(rootView: View) {
        // Each call registers a new listener, and each one overwrites the shared width and height
        // when it fires.
        val listenerInstance = RootViewSizeListener(rootView)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listenerInstance)
    }

    class RootViewSizeListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Use dimensions of root view as reference
            width = view.width
            // Values are taken from the view after layout, so they reflect its measured size.
            height = view.height

            LogUtils.logDebug(RootViewSizeListener::class.java, "RootView dimens h=$height,w=$width")

            // Only need to know the dimensions once, so remove the listener
            HtmlUtils.removeLayoutListener(view, this)
        }
    }

}
