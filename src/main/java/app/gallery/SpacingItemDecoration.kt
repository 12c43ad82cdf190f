/*
 * Adds the same pixel spacing on all four sides of each item, read once from a dimension resource
 * at construction; with 8px, neighbouring items sit 16px apart.
 */
package app.gallery

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, private val spacingResId: Int) : RecyclerView.ItemDecoration() {

    private var spacing: Int = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
