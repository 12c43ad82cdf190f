/*
 * Adds the same spacing on all four sides of every item. The value is resolved from a dimension
 * resource to pixels once, at construction. Neighbouring items therefore end up twice the spacing
 * apart.
 */
package app.vouchers

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context,
                            @DimenRes
                            val spacingResId: Int) : RecyclerView.ItemDecoration() {
    private var spacingPx: Int = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacingPx, spacingPx, spacingPx, spacingPx)
    }
}
