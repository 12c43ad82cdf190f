/*
 * Gives every RecyclerView item the same offset on all four sides, resolved once from a dimension
 * resource, so neighbours end up two spacings apart, e.g. 8px gives a 16px gap.
 */
package app.dailyactivities

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, private val spacingResId: Int) : RecyclerView.ItemDecoration() {
    private val spacingPx = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.set(
            spacingPx,
            spacingPx,
            spacingPx,
            spacingPx
        )
    }
}
