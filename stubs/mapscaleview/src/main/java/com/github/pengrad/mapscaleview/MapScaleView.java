// Stand-in for the map scale view library class of the same name (com.github.pengrad:mapscaleview,
// not served by a registry here).
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Draws a metric scale bar for the map's zoom and latitude: the longest round distance (1, 2 or 5
 * times a power of ten) that fits the view's width.
 */
public class MapScaleView extends View {
    private static final double EQUATOR_METERS_PER_PIXEL_256 = 156543.03392;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tileSize = 256;
    private float zoom = -1;
    private double latitude;
    private String text = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
        recompute();
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        recompute();
    }

    /** Metres one pixel covers at the last zoom and latitude. */
    public double getMetersPerPixel() {
        return EQUATOR_METERS_PER_PIXEL_256 * 256.0 / tileSize * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
    }

    /** The label of the bar, e.g. "200 m" or "5 km". */
    public String getText() {
        return text;
    }

    private void recompute() {
        if (zoom < 0) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getSuggestedMinimumWidth() > 0 ? getSuggestedMinimumWidth() : 200;
        double metersPerPixel = getMetersPerPixel();
        double maxMeters = metersPerPixel * width;
        double meters = 1;
        if (maxMeters >= 1) {
            double power = Math.pow(10, Math.floor(Math.log10(maxMeters)));
            meters = maxMeters >= 5 * power ? 5 * power : maxMeters >= 2 * power ? 2 * power : power;
        }
        barLength = (float) (meters / metersPerPixel);
        text = meters >= 1000
                ? String.format(Locale.US, "%d km", Math.round(meters / 1000))
                : String.format(Locale.US, "%d m", Math.round(meters));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recompute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.isEmpty()) {
            return;
        }
        float baseline = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, baseline, barLength, baseline, paint);
        canvas.drawText(text, 0, baseline - paint.getStrokeWidth() * 2, paint);
    }
}
