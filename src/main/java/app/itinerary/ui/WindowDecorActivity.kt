/*
 * Itinerary-bound activity base that exposes its window's decor view as decorView2.
 */
package app.itinerary.ui

import android.view.View

abstract class WindowDecorActivity : ItineraryIdActivity() {

    val decorView2: View
        get() = this.window.decorView
}
