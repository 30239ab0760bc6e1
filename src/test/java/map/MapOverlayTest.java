package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.cyratia.share.maps.MyMapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Location loc(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void drawsTrackAndKeepsLimits() throws Exception {
        MyMapView map = new MyMapView(RuntimeEnvironment.getApplication(), "OSM Road", tmp.newFolder("maps"));
        map.setUseDataConnection(false);
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 480);
        MapOverlay overlay = new MapOverlay(RuntimeEnvironment.getApplication(), map);
        map.setOverlay(overlay);
        map.setZoom(15);
        map.setCenter(49.5, 6.8);
        overlay.setTrackBorderWidth(0);
        for (int i = -3; i <= 3; i++) overlay.addTrackPoint(loc(49.5, 6.8 + i * 0.002));
        assertEquals(7, overlay.getTrackSize());

        // Halfway between the third and the fourth point, away from the position marker.
        Point a = new Point(), b = new Point();
        map.toPixels(49.5, 6.798, a);
        map.toPixels(49.5, 6.796, b);
        Bitmap bmp = Bitmap.createBitmap(map.getBufferWidth(), map.getBufferHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bmp));
        assertEquals(false, overlay.isInvalid());
        assertEquals(0xffc00000, bmp.getPixel((a.x + b.x) / 2, (a.y + b.y) / 2));

        overlay.clear();
        assertEquals(0, overlay.getTrackSize());
        bmp.eraseColor(0);
        overlay.draw(new Canvas(bmp));
        assertNotEquals(0xffc00000, bmp.getPixel((a.x + b.x) / 2, (a.y + b.y) / 2));

        overlay.setTrackBuffer(5);
        for (int i = 0; i < 8; i++) overlay.addTrackPoint(loc(49.5, 6.8 + i * 0.001));
        assertEquals(5, overlay.getTrackSize());
        overlay.setTrackBuffer(0);
        overlay.addTrackPoint(loc(49.5, 6.9));
        assertEquals(0, overlay.getTrackSize());

        overlay.setSimplifyEps(2);
        overlay.setSimplifyBound(3);
        float[] xy = {0, 0, 10, 0.5f, 20, 0, 30, 10, 40, 0};
        float[] s = overlay.simplify(xy);
        assertEquals(8, s.length);
        assertEquals(0, s[0], 0);
        assertEquals(40, s[s.length - 2], 0);
    }
}
