/*
 * Keeps one value per bar in an array that grows on demand, and the labels in two lists. onDraw
 * lays out the plot from the margin fraction, draws evenly spaced y grid lines, then one bar per
 * value rising from zero.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bar chart: one bar per x label slot, y labels spread from the top (max) down to min. */
public class BarChartView extends View {
    final Paint barPaint = new Paint();
    final Paint gridPaint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final List<String> yLabels = new ArrayList<>();
    final List<String> xLabels = new ArrayList<>();
    float[] values = new float[0];
    int yMin = 0, yMax = 100;
    float barWidth = 0.5f, margin = 0.1f, xScale = 1f, yScale = 1f;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xffcc0077);
        gridPaint.setColor(0xff505050);
        textPaint.setColor(0xffe0e0e0);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Only the colour is used; all bars share a single paint.
     */
    public void addSeries(String name, int color, int fillColor, float lineWidth) {
        barPaint.setColor(color);
    }

    public void setYRange(int min, int max) {
        yMin = min;
        yMax = max;
        invalidate();
    }

    /**
     * Fraction of the slot that the bar fills; like setMargin it takes effect at the next redraw.
     */
    public void setBarWidth(float fraction) {
        barWidth = fraction;
    }

    public void setMargin(float fraction) {
        margin = fraction;
    }

    /** xScale multiplies the slot width (a twelfth of the plot width); yScale multiplies the values. */
    public void setScale(float xScale, float yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
        invalidate();
    }

    public void addYLabel(String label) {
        yLabels.add(label);
    }

    public void addXLabel(String label) {
        xLabels.add(label);
        // Grows the value array to at least one entry per label, never shrinking it.
        values = Arrays.copyOf(values, Math.max(values.length, xLabels.size()));
    }

    public void setValue(int bar, float value) {
        if (bar >= values.length) {
            // Writing past the end grows the array, so bars also appear for indices beyond the
            // labels.
            values = Arrays.copyOf(values, bar + 1);
        }
        values[bar] = value;
        postInvalidate();
    }

    public float getValue(int bar) {
        return bar < values.length ? values[bar] : 0;
    }

    public void clear() {
        Arrays.fill(values, 0);
        postInvalidate();
    }

    /**
     * Clamps v into yMin..yMax and maps it linearly from bottom b to top t; e.g. range 0..100, t
     * 10 and b 110 put 50 at 60. Math.max(1, ...) keeps an empty range from dividing by zero.
     */
    float yPx(float v, float t, float b) {
        v = Math.max(yMin, Math.min(yMax, v));
        return b - (v - yMin) / Math.max(1, yMax - yMin) * (b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The left and bottom sides get a full margin for the labels, the right side a third and
        // the top a half.
        float l = margin * w, r = w - margin * w / 3, t = margin * h / 2, b = h - margin * h;
        float ts = textPaint.getTextSize();
        canvas.drawColor(LineChartView.BACKGROUND);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        int ny = yLabels.size();
        for (int i = 0; i < ny; i++) {
            // Labels run from top to bottom in the order added, so the first one is the maximum; a
            // single label sits at the top.
            float y = ny == 1 ? t : t + i * (b - t) / (ny - 1);
            String s = yLabels.get(i);
            if (!s.isEmpty()) {
                canvas.drawLine(l, y, r, y, gridPaint);
                canvas.drawText(s, l - ts / 3, y + ts / 3, textPaint);
            }
        }
        // Twelve slots fill the plot at xScale 1; e.g. width 1000 and margin 0.1 give l 100, r
        // 966.7 and slots of about 72 px.
        float slot = (r - l) * xScale / 12;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.length; i++) {
            float cx = l + (i + 0.5f) * slot, half = slot * barWidth / 2;
            // Bars start at value 0, or at the nearest range edge when 0 lies outside yMin..yMax,
            // so negative values hang downward.
            float y0 = yPx(0, t, b), y1 = yPx(values[i] * yScale, t, b);
            if (y1 != y0) {
                canvas.drawRect(cx - half, Math.min(y0, y1), cx + half, Math.max(y0, y1), barPaint);
            }
            if (i < xLabels.size()) {
                canvas.drawText(xLabels.get(i), cx, b + ts * 1.2f, textPaint);
            }
        }
    }
}
