/*
 * Points are appended per series through addPoint, and the drawing assumes each series' x values
 * ascend. Every onDraw first runs computeRange to derive the shown x window from zoom and pan and
 * a grid-snapped y range. It then draws the grid, the x labels and the clipped series paths, and
 * finally hands the y range to the optional labels view. Dragging changes pan only while the chart
 * is touchable and zoomed in.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Line chart over distance (km); values and ranges are kept in metric units, labels are converted. */
public class LineChartView extends View {
    static final int BACKGROUND = 0xff202020;
    static final int MAX_ZOOM = 12;

    /**
     * One curve: x and y are parallel arrays whose first n entries are used, doubled in size by
     * addPoint when full.
     */
    static class Series {
        String name;
        int color, fillColor;
        float lineWidth;
        boolean visible = true;
        double[] x = new double[64], y = new double[64];
        int n = 0;
    }

    final List<Series> series = new ArrayList<>();
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint gridPaint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();
    ChartViewVerticalLabels labelsView;
    float margin = 0.1f;
    boolean touchable = false;
    int xLines = 10, yStep = 10;
    /**
     * A last digit of 2 makes a set y range fixed; any other value lets the data widen it.
     */
    int scaleMode = 1;
    boolean hasYRange = false;
    int yRangeMin = 0, yRangeMax = 100;
    double xFactor = 1, yFactor = 1;

    /**
     * The window shows 1/2^zoom of the data's x extent, with zoom from 0 to MAX_ZOOM.
     */
    int zoom = 0;
    double pan = 0;             // km between the end of the data and the end of the shown window
    double xStart, xEnd, yLo, yHi;
    /**
     * X of the previous touch event, so each move pans by its own step.
     */
    float downX;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(0xff505050);
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(0xffe0e0e0);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLabelsView(ChartViewVerticalLabels v) {
        labelsView = v;
        if (v != null) {
            v.setTextSize(textPaint.getTextSize());
        }
    }

    public void setMargin(float fraction) {
        margin = fraction;
        invalidate();
    }

    public void addSeries(String name, int color, int fillColor, float lineWidth) {
        Series s = new Series();
        s.name = name;
        s.color = color;
        s.fillColor = fillColor;
        s.lineWidth = Math.max(1f, lineWidth);
        series.add(s);
    }

    public void setSeriesVisible(int i, boolean visible) {
        series.get(i).visible = visible;
        invalidate();
    }

    public void setSeriesFill(int i, int fillColor) {
        series.get(i).fillColor = fillColor;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setGrid(int xLines, int yStep) {
        this.xLines = Math.max(2, xLines);
        this.yStep = Math.max(1, yStep);
        invalidate();
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
        invalidate();
    }

    public void setYRange(int min, int max) {
        yRangeMin = min;
        yRangeMax = max;
        hasYRange = true;
        invalidate();
    }

    public void setXFactor(double f) {
        xFactor = f;
        invalidate();
    }

    public void setYFactor(double f) {
        yFactor = f;
        invalidate();
    }

    public void addPoint(int i, double x, double y) {
        Series s = series.get(i);
        if (s.n == s.x.length) {
            s.x = Arrays.copyOf(s.x, s.n * 2);
            s.y = Arrays.copyOf(s.y, s.n * 2);
        }
        s.x[s.n] = x;
        s.y[s.n++] = y;
        postInvalidate();
    }

    public void clear() {
        for (Series s : series) s.n = 0;
        pan = 0;
        postInvalidate();
    }

    public void zoomIn() {
        zoom = Math.min(MAX_ZOOM, zoom + 1);
        invalidate();
    }

    public void zoomOut() {
        zoom = Math.max(0, zoom - 1);
        invalidate();
    }

    /** Sets xStart/xEnd (shown window) and yLo/yHi (grid-snapped y range). */
    void computeRange() {
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE;
        double y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        // The x extent covers hidden series too, so hiding a curve never shifts the x axis; the y
        // extent covers visible ones only.
        for (Series s : series) {
            for (int k = 0; k < s.n; k++) {
                x0 = Math.min(x0, s.x[k]);
                x1 = Math.max(x1, s.x[k]);
                if (s.visible) {
                    y0 = Math.min(y0, s.y[k]);
                    y1 = Math.max(y1, s.y[k]);
                }
            }
        }
        // With no points at all the x range is 0..1.
        if (x0 > x1) {
            x0 = 0;
            x1 = 1;
        }
        // At least 0.01 km, so that a single point still gives a usable window.
        double full = Math.max(x1 - x0, 0.01);
        double span = full / (1 << zoom);
        // Keeps the window inside the data; e.g. x 0..20 at zoom 2 gives span 5, and pan 3 shows
        // 12..17.
        pan = Math.max(0, Math.min(pan, full - span));
        xEnd = x0 + full - pan;
        xStart = xEnd - span;

        // A fixed y range replaces the data range, as does any set range when no visible series
        // has points.
        if (hasYRange && (scaleMode % 10 == 2 || y0 > y1)) {
            y0 = yRangeMin;
            y1 = yRangeMax;
        } else if (hasYRange) {
            y0 = Math.min(y0, yRangeMin);
            y1 = Math.max(y1, yRangeMax);
        } else if (y0 > y1) {
            y0 = 0;
            y1 = yStep;
        }
        // Snapped outward to grid steps; e.g. data 3..47 with yStep 10 gives 0..50, and a flat
        // 20..20 becomes 20..30 below.
        yLo = Math.floor(y0 / yStep) * yStep;
        yHi = Math.ceil(y1 / yStep) * yStep;
        if (yHi <= yLo) {
            yHi = yLo + yStep;
        }
    }

    /** Plot area top and bottom for a view of height h; shared with the labels view. */
    static float top(float margin, int h) {
        return margin * h / 2;
    }

    static float bottom(float margin, int h) {
        return h - margin * h;
    }

    float left() {
        return margin * getWidth() / 4;
    }

    float right() {
        return getWidth() - margin * getWidth() / 4;
    }

    float xPx(double x) {
        return (float) (left() + (x - xStart) / (xEnd - xStart) * (right() - left()));
    }

    float yPx(double y) {
        float t = top(margin, getHeight()), b = bottom(margin, getHeight());
        return (float) (b - (y - yLo) / (yHi - yLo) * (b - t));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeRange();
        canvas.drawColor(BACKGROUND);
        float l = left(), r = right(), t = top(margin, getHeight()), b = bottom(margin, getHeight());
        // Horizontal grid lines at every y step; the tolerance keeps the line at yHi from being
        // lost to rounding.
        for (double v = yLo; v <= yHi + 1e-9; v += yStep) {
            canvas.drawLine(l, yPx(v), r, yPx(v), gridPaint);
        }
        // each label centred on its line and kept within the view; one that would run into the label
        // before it or into the last one is left out
        double span = (xEnd - xStart) * xFactor;
        // The number of decimals follows the shown span in display units: two below 1, one below
        // 10, none above.
        String format = span < 1 ? "%.2f" : span < 10 ? "%.1f" : "%.0f";
        float gap = textPaint.getTextSize() / 2, y = getHeight() - textPaint.getTextSize() * 0.4f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        String last = String.format(Locale.US, format, xEnd * xFactor);
        // The last label ends no further right than the view's edge; shownEnd starts one gap to
        // the left so that the first label passes the spacing test against its predecessor.
        float lastWidth = textPaint.measureText(last), lastStart = Math.min(r - lastWidth / 2, getWidth() - lastWidth), shownEnd = -gap;
        canvas.drawText(last, lastStart, y, textPaint);
        for (int i = 0; i < xLines; i++) {
            // setGrid keeps xLines at least 2, so this divisor is never zero.
            float x = l + i * (r - l) / (xLines - 1);
            canvas.drawLine(x, t, x, b, gridPaint);
            String s = String.format(Locale.US, format, (xStart + i * (xEnd - xStart) / (xLines - 1)) * xFactor);
            float w = textPaint.measureText(s), start = Math.max(0, x - w / 2);
            // The line at r is skipped here because its value is already drawn as last; gap is
            // half the text size.
            if (i < xLines - 1 && start >= shownEnd + gap && start + w + gap <= lastStart) {
                canvas.drawText(s, start, y, textPaint);
                shownEnd = start + w;
            }
        }
        canvas.save();
        canvas.clipRect(l, t, r, b);
        for (Series s : series) {
            if (!s.visible || s.n == 0) {
                continue;
            }
            int k0 = 0, k1 = s.n - 1;
            // Steps to the last point before xStart and the first after xEnd, so the line enters
            // and leaves the window at its edges; the clip hides the overhang.
            while (k0 < s.n - 1 && s.x[k0 + 1] < xStart) {
                k0++;
            }
            while (k1 > k0 && s.x[k1 - 1] > xEnd) {
                k1--;
            }
            path.reset();
            path.moveTo(xPx(s.x[k0]), yPx(s.y[k0]));
            for (int k = k0 + 1; k <= k1; k++) {
                path.lineTo(xPx(s.x[k]), yPx(s.y[k]));
            }
            // A fill colour of 0 means no fill; otherwise a copy of the curve is closed down to
            // the plot bottom and filled.
            if (s.fillColor != 0) {
                Path fill = new Path(path);
                fill.lineTo(xPx(s.x[k1]), b);
                fill.lineTo(xPx(s.x[k0]), b);
                fill.close();
                fillPaint.setColor(s.fillColor);
                canvas.drawPath(fill, fillPaint);
            }
            linePaint.setColor(s.color);
            linePaint.setStrokeWidth(s.lineWidth);
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
        if (labelsView != null) {
            labelsView.setRange(yLo, yHi, yStep, yFactor, margin);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without touch, or at zoom 0, there is nothing to pan, so the event goes to the default
        // handling.
        if (!touchable || zoom == 0) {
            return super.onTouchEvent(e);
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a parent such as a scroll view from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Pixels become km of the window; e.g. a 100 px drag to the right on a 500 px plot
            // showing 5 km adds 1 km of pan and shows earlier data. computeRange clamps the pan at
            // the next draw.
            pan += (e.getX() - downX) / (right() - left()) * (xEnd - xStart);
            invalidate();
        }
        // Updated on every event, ACTION_DOWN included, so the first move measures from the touch
        // point.
        downX = e.getX();
        return true;
    }
}
