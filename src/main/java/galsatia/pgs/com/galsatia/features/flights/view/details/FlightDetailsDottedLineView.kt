/*
 * Draws a horizontal dashed line through the view's vertical centre and paints a circle in the
 * background colour centred on each side edge. The stroke thickness, dash length and gap come from
 * dimension resources that are read once at construction.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.appex.oliverstravels.R

class FlightDetailsDottedLineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lineDrawable: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.default_background)
    }

    private val dashPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.flight_details_dotted_line_color)
    }

    private var dashWidth: Float? = null

    private var dashSpace: Float? = null

    /**
     * Reset to 0 on every draw, so redraws always start at the left edge.
     */
    private var dashX: Float = 0.toFloat()

    init {
        setDimensions(context)
    }

    private fun setDimensions(context: Context) {
        dashPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_height).toFloat()

        dashWidth = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_width).toFloat()
        dashSpace = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_spacing).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        dashX = 0f
        // Each dash starts one dash length plus one gap after the last. For example, with width
        // 100, dash 10 and gap 5, dashes start at 0, 15, …, 90, which makes seven dashes; the last
        // may run past the right edge.
        while (dashX < width) {
            canvas.drawLine(dashX, height / 2f, dashX + dashWidth!!, height / 2f, dashPaint)
            dashX += dashWidth!! + dashSpace!!
        }

        // The radius is half the height and each circle is centred on an edge, so only half of
        // each falls inside the bounds. Drawing them after the dashes covers the dash ends.
        canvas.drawCircle(0f, height / 2f, height / 2f, lineDrawable)
        canvas.drawCircle(width.toFloat(), height / 2f, height / 2f, lineDrawable)
    }
}
