/*
 * Hosts a TextView that narrows its measured width to the widest laid-out line, so wrapped text
 * does not keep the full available width.
 */
package galsatia.pgs.com.galsatia.utils.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.ceil
import kotlin.math.max

/**
 * TextView that will measure itself using wrap content mode.
 */
class AdjustedTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    fun Layout.getMaxLineWidth(): Float {
        var maxLineWidth = 0f
        for (line in 0.until(lineCount)) {
            maxLineWidth = max(getLineWidth(line), maxLineWidth)
        }
        return maxLineWidth
    }

    /**
     * super.onMeasure runs first so that layout exists and reflects the current width limit. Only
     * the width is replaced. With lines of 120.3 and 80 px and paddings of 8 and 8, the width is
     * ceil(120.3) + 16 = 137.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            ceil(layout.getMaxLineWidth().toDouble()).toInt() + compoundPaddingLeft + compoundPaddingRight,
            measuredHeight
        )
    }
}
