package com.cyratia.share.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartViewTest {
    @Test
    public void drawsSeriesAndZooms() {
        LineChartView chart = new LineChartView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        chart.addSeries("Elev", 0xFFFFFF77, 0, 4f);
        chart.setGrid(9, 100);
        chart.setScaleMode(11);
        chart.setYRange(0, 400);
        for (int i = 0; i <= 100; i++) {
            chart.addPoint(0, i / 10.0, 200);   // flat line at 200 m over 10 km
        }
        assertEquals(101, chart.getPointCount(0));

        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bmp));
        assertEquals(0xFFFFFF77, bmp.getPixel(123, Math.round(chart.yPx(200))));
        assertEquals(LineChartView.BACKGROUND, bmp.getPixel(123, Math.round(chart.yPx(300)) + 3));

        assertEquals(10.0, chart.shownSpan(), 1e-9);
        chart.zoomIn();
        assertEquals(5.0, chart.shownSpan(), 1e-9);
        assertEquals(10.0, chart.xEnd, 1e-9);
        chart.zoomOut();
        chart.zoomOut();
        assertEquals(10.0, chart.shownSpan(), 1e-9);
    }
}
