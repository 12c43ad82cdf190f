// Stand-in for the progress wheel library class of the same name (com.todddavies.components.progressbar,
// not served by a registry here). Only the members the app calls.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress of 0..360 degrees, or a spinning arc while the progress is unknown.
 */
public class ProgressWheel extends View {
    private static final int SPIN_STEP_DEGREES = 6;
    private static final int SPIN_ARC_DEGREES = 90;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.DKGRAY);
    }

    /** Shows the progress in degrees (0..360) and stops any spinning. */
    public void setProgress(int degrees) {
        spinning = false;
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    /** Spins an arc until stopSpinning or setProgress. */
    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, progress - 90, SPIN_ARC_DEGREES, false, barPaint);
            progress = (progress + SPIN_STEP_DEGREES) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
