/*
 * Snaps the carousel to its center item after scrolling ends: dragging or settling clears
 * snapEnabled, and the next idle state scrolls by offsetCenterView and sets the flag again.
 */
package carousel

import androidx.recyclerview.widget.RecyclerView

import com.pgssoft.carousel.CarouselLayoutManager

class CarouselScrollListener : RecyclerView.OnScrollListener() {

	private var snapEnabled = true

	override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
		super.onScrollStateChanged(recyclerView, newState)
		val layoutManager = recyclerView.layoutManager
		if (layoutManager !is CarouselLayoutManager) {
			// Other layout managers never snap, and the flag is reset so it starts fresh.
			snapEnabled = true
			return
		}
		// a drag or fling has come to rest
		if (!snapEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
			recyclerView.smoothScrollBy(0, layoutManager.offsetCenterView)
			snapEnabled = true
		}
		if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
			snapEnabled = false
		}
	}

}
