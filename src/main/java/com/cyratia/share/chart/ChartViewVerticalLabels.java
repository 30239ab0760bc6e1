/*
 * Holds the range that LineChartView hands over after each draw and paints one rounded number per
 * grid step, using the chart's own top and bottom so that each label lines up with its grid line.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The y labels of a LineChartView, drawn beside it at the chart's horizontal grid lines. */
public class ChartViewVerticalLabels extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    double min = 0, max = 0, step = 1, factor = 1;
    float margin = 0.1f;

    public ChartViewVerticalLabels(Context context) {
        this(context, null);
    }

    public ChartViewVerticalLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffe0e0e0);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    /** Called by the chart with its y range, grid step, y factor and margin; redraws on a change. */
    public void setRange(double min, double max, double step, double factor, float margin) {
        // The chart calls this from every onDraw, so only a real change triggers a redraw.
        if (min != this.min || max != this.max || step != this.step || factor != this.factor
                || margin != this.margin) {
            this.min = min;
            this.max = max;
            this.step = step;
            this.factor = factor;
            this.margin = margin;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the chart has passed a usable range; min and max both start at 0.
        if (max <= min || step <= 0) {
            return;
        }
        int h = getHeight();
        float t = LineChartView.top(margin, h), b = LineChartView.bottom(margin, h);
        // The small tolerance keeps rounding errors in v from losing the top label; e.g. 0..30 in
        // steps of 10 gives 0, 10, 20 and 30.
        for (double v = min; v <= max + 1e-9; v += step) {
            float y = (float) (b - (v - min) / (max - min) * (b - t));
            // Each value is multiplied by factor, rounded to a whole number, right-aligned 4 px
            // from the edge and lowered a third of the text size so that it centres on its line.
            canvas.drawText(Long.toString(Math.round(v * factor)), getWidth() - 4, y + paint.getTextSize() / 3, paint);
        }
    }
}
