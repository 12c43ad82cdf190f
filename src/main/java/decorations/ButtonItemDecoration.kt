package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the buttons of a horizontal bottom menu (none before the first one).
 */
class ButtonItemDecoration(private val spacingDp: Int = 4) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = (spacingDp * view.resources.displayMetrics.density).toInt()
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) 0 else spacing
    }
}
