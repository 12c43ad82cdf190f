package views

import com.appex.oliverstravels.R

/**
 * View ids the summary and daily screens look up in their layouts (activity_summary,
 * activity_daily).
 */
object ViewIds {
    val rvDays get() = R.id.rvDays
    val itinerary_pink_info_image get() = R.id.itinerary_pink_info_image
    val toolbar get() = R.id.toolbar
    val toolbar_container get() = R.id.toolbar_container
    val galleryView get() = R.id.galleryView
    val d_toolbar get() = R.id.d_toolbar
    val d_appbar get() = R.id.d_appbar
}
