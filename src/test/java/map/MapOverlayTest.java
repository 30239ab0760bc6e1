/*
 * Checks under Robolectric that MapOverlay keeps no more track points than its buffer allows, a
 * buffer of zero included, and that simplify() thins x,y pairs but keeps both ends. The overlay is
 * built on a MyMapView that gets a throwaway maps folder from the TemporaryFolder rule.
 */
package map;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.cyratia.share.maps.MyMapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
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
    public void keepsTheTrackBuffersLimitAndSimplifiesWithinItsBound() throws Exception {
        MyMapView map = new MyMapView(RuntimeEnvironment.getApplication(), "OSM Road", tmp.newFolder("maps"));
        MapOverlay overlay = new MapOverlay(RuntimeEnvironment.getApplication(), map);
        overlay.setTrackBuffer(5);
        // Eight points, each 0.001 degrees further east, against a buffer of 5, so the list must
        // stop at five.
        for (int i = 0; i < 8; i++) overlay.addTrackPoint(loc(49.5, 6.8 + i * 0.001));
        assertEquals(5, overlay.trackPoints.size());
        overlay.setTrackBuffer(0);
        overlay.addTrackPoint(loc(49.5, 6.9));
        assertEquals(0, overlay.trackPoints.size());

        overlay.setSimplifyEps(2);
        overlay.setSimplifyBound(3);
        // These are five points as x,y pairs. The 8 floats expected back are four points, and the
        // checks below see the two ends, x 0 and x 40, kept.
        float[] xy = {0, 0, 10, 0.5f, 20, 0, 30, 10, 40, 0};
        float[] s = overlay.simplify(xy);
        assertEquals(8, s.length);
        assertEquals(0, s[0], 0);
        assertEquals(40, s[s.length - 2], 0);
    }
}
