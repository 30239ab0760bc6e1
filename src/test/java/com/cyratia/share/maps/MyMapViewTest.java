/*
 * Tests MyMapView's tile loading against tiles that Host serves. The view is an anonymous subclass
 * that records its status lines, and it is measured and laid out at 320 × 480 without a window.
 * Before each test, tiles around 49.555 / 6.823 at zoom 10 are served, and the centre's tile is
 * deleted so that one tile stays missing. The tests cover first-draw loading, one download of a
 * zoom range, and an animated zoom applied on the main looper.
 */
package com.cyratia.share.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.cyratia.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMapViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    List<String> status = new ArrayList<>();
    MyMapView map;
    /**
     * Set in serveTiles from a 256 px Mercator projection at zoom 10.
     */
    long centerX, centerY;      // the centre's tile at zoom 10

    @Before
    public void serveTiles() throws Exception {
        Host.device();
        map = new MyMapView(RuntimeEnvironment.getApplication(), "OSM Road", tmp.newFolder("maps")) {
            // Records status lines instead of showing them, so that tests can read the latest one.
            @Override
            public void setText1(String s, int c) {
                status.add(s);
            }
        };
        // Measure and layout give the view its size, which draw needs when there is no window.
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 480);

        // tiles around the centre at zoom 10; the centre's own tile is missing on the server
        Host.serve("0/%c/%d/%d/%d.png", 10, 49.555, 6.823, 4, 4);
        // The same 256 px tile size the view reports, so the tile numbers agree.
        MercatorProjection p = new MercatorProjection(256);
        p.setZoomLevel(10);
        centerX = p.longitudeToTileX(6.823);
        centerY = p.latitudeToTileY(49.555);
        // The server path uses the letter a, b or c picked by (x + y) % 3, the %c in the pattern
        // served above.
        new File(Host.SERVED, "0/" + (char) ('a' + (centerX + centerY) % 3) + "/10/" + centerX + "/" + centerY + ".png").delete();
    }

    void draw() {
        map.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void servedTilesAreDownloadedDecodedAndDrawnMissingOnesCountedAsPlaceholders() throws Exception {
        assertEquals(256, map.getTileSize());
        draw();
        // The view needs 15 tiles and none are cached on the first draw.
        assertEquals("Loading  15 / 15", status.get(status.size() - 1));

        File tiles = new File(map.maps_folder, "OSM Road/10");
        // 14 tiles arrive; the deleted centre tile never does.
        assertNotNull(Host.waitFor(10000, () -> tiles.list((d, n) -> n.endsWith(".png")).length == 14 ? "" : null));
        map.refresh();
        draw();
        // After refresh and a new draw, only the missing tile is still counted.
        assertEquals("Loading  1 / 15", status.get(status.size() - 1));

        // buffer cell (tx, ty) holds tile (buffer_tile_x + tx, buffer_tile_y + ty)
        for (int tx = 0; tx < 3; tx++) {
            for (int ty = 0; ty < 5; ty++) {
                // Samples 20 px inside each cell. Every cell shows the served blue except the
                // centre tile's placeholder.
                int pixel = map.bufferBitmap.getPixel(tx * 256 + 20, ty * 256 + 20);
                boolean served = Color.red(pixel) < 60 && Color.blue(pixel) > 150;    // the served tiles' blue
                assertEquals(map.buffer_tile_x + tx != centerX || map.buffer_tile_y + ty != centerY, served);
            }
        }
    }

    @Test
    public void aZoomRangeDownloadFetchesEveryLevelInIt() throws Exception {
        Host.serve("0/%c/%d/%d/%d.png", 11, 49.555, 6.823, 6, 8);
        // Both levels, 10 and 11, are fetched in one call.
        map.downloadTiles(10, 11);
        // More than four files per level, since zoom 11 is served over a larger area.
        for (int z = 10; z <= 11; z++) assertTrue(new File(map.maps_folder, "OSM Road/" + z).list().length > 4);
    }

    @Test
    public void anAnimatedZoomChangesTheLevelOnTheUiThreadThatDrawsFromTheCaches() throws Exception {
        map.animToZoomLevel(11);
        // The animation's level change is posted to the main looper, so the level stays 10 until
        // the looper runs.
        Thread.sleep(1500);
        assertEquals(10, map.getZoomLevel());
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle runs the posted change, the level is 11.
        assertEquals(11, map.getZoomLevel());
    }
}
