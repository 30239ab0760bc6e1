package com.cyratia.share.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMapViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    List<String> status = new ArrayList<>();
    MyMapView map;
    long centerX, centerY;      // the centre's tile at zoom 10

    @Before
    public void serveTiles() throws Exception {
        Host.device();
        map = new MyMapView(RuntimeEnvironment.getApplication(), "OSM Road", tmp.newFolder("maps")) {
            @Override
            public void setText1(String s, int c) {
                status.add(s);
            }
        };
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 480);

        // blue 256 px tiles around the centre at zoom 10 and 11, on the subdomain the map asks
        // (a, b or c by x + y); the centre's own tile at zoom 10 is missing on the server
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.BLUE);
        File png = tmp.newFile("tile.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MercatorProjection p = new MercatorProjection(256);
        for (int z = 10; z <= 11; z++) {
            p.setZoomLevel(z);
            long cx = p.longitudeToTileX(6.823), cy = p.latitudeToTileY(49.555);
            if (z == 10) { centerX = cx; centerY = cy; }
            for (long x = cx - 4; x <= cx + 4; x++) {
                for (long y = cy - 4; y <= cy + 4; y++) {
                    File f = new File(Host.SERVED, "0/" + (char) ('a' + (x + y) % 3) + "/" + z + "/" + x + "/" + y + ".png");
                    f.getParentFile().mkdirs();
                    if (z == 10 && x == cx && y == cy) f.delete();
                    else Files.copy(png.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    void draw() {
        map.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void servedTilesAreDownloadedDecodedAndDrawnMissingOnesCountedAsPlaceholders() throws Exception {
        assertEquals(256, map.getTileSize());
        draw();
        assertEquals("Loading  15 / 15", status.get(status.size() - 1));

        File tiles = new File(map.maps_folder, "OSM Road/10");
        assertNotNull(Host.waitFor(10000, () -> tiles.list((d, n) -> n.endsWith(".png")).length == 14 ? "" : null));
        map.refresh();
        draw();
        assertEquals("Loading  1 / 15", status.get(status.size() - 1));

        // buffer cell (tx, ty) holds tile (buffer_tile_x + tx, buffer_tile_y + ty)
        for (int tx = 0; tx < 3; tx++) {
            for (int ty = 0; ty < 5; ty++) {
                int pixel = map.bufferBitmap.getPixel(tx * 256 + 20, ty * 256 + 20);
                if (map.buffer_tile_x + tx == centerX && map.buffer_tile_y + ty == centerY) assertNotEquals(Color.BLUE, pixel);
                else assertEquals(Color.BLUE, pixel);
            }
        }

        long window = map.numberOfTiles(10, 10);
        assertTrue(window >= 4);
        assertEquals(window - 1, map.numberOfExistingTiles(10, 10));
        assertEquals(0, map.numberOfExistingTiles(11, 11));
        map.downloadTiles(11, 11);
        assertEquals(map.numberOfTiles(11, 11), map.numberOfExistingTiles(11, 11));
        assertEquals(10, map.getZoomLevel());
    }

    @Test
    public void projectionRoundTrips() {
        MercatorProjection p = new MercatorProjection(256);
        p.setZoomLevel(12);
        assertEquals(4096, p.tileSize());
        assertEquals(0, p.longitudeToPixelX(-180), 1e-9);
        assertEquals(256 * 4096 / 2, p.latitudeToPixelY(0), 1e-6);
        assertEquals(256 * 4096, p.meterToPixels(40075016.686f), 1);
        for (double[] ll : new double[][] { { 49.555, 6.823 }, { -33.9, 151.2 }, { 84, -179.5 } }) {
            assertEquals(ll[0], p.pixelYToLatitude(p.latitudeToPixelY(ll[0])), 1e-9);
            assertEquals(ll[1], p.pixelXToLongitude(p.longitudeToPixelX(ll[1])), 1e-9);
            long x = p.longitudeToTileX(ll[1]), y = p.latitudeToTileY(ll[0]);
            assertTrue(p.tileXToLongitude(x) <= ll[1] && ll[1] < p.tileXToLongitude(x + 1));
            assertTrue(p.tileYToLatitude(y) >= ll[0] && ll[0] > p.tileYToLatitude(y + 1));
        }
        map.setCenter(-33.9, 151.2);
        double[] center = new double[2];
        map.getCenter(center);
        assertEquals(-33.9, center[0], 1e-9);
        assertEquals(151.2, center[1], 1e-9);
    }
}
