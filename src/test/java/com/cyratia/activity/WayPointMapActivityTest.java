/*
 * Tests the waypoint map screen that the waypoint list opens. It covers the opening position,
 * elevations read from an SRTM3 tile that is either local or fetched from Host.SERVED, moves by
 * drag, tap and fling, the zoom, fit, menu and cancel buttons, address search through a shadowed
 * Geocoder, and apply, which returns the new centre for the list to store. Each test starts from
 * openList with the waypoints Host provides. open clicks a row and builds the map from the intent
 * the list started, and settle draws until the map's animation has run out.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WayPointMapActivityTest.Places.class)
public class WayPointMapActivityTest {

    /** The phone's geocoding service: the places it knows. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and never cleared, so entries outlive the test that adds them. Keys have the
         * "street, city" form that the search dialog queries with.
         */
        public static final Map<String, Address> KNOWN = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> hits = new ArrayList<>();
            if (KNOWN.containsKey(name)) hits.add(KNOWN.get(name));
            return hits;
        }
    }

    Context context = RuntimeEnvironment.getApplication();
    /**
     * The local folder where the screen's elevation tiles are expected.
     */
    File srtm3 = new File(context.getFilesDir(), "srtm3");
    WayPointListActivity list;
    Intent opened;
    WayPointMapActivity map;

    @Before
    public void openList() throws Exception {
        Host.device();
        list = Robolectric.buildActivity(WayPointListActivity.class, Host.wayPointList(context, Host.wayPoints(context)))
                .setup().get();
    }

    /** Chooses a row of the list; the map opens with the intent that the list starts. */
    WayPointMapActivity open(int row) {
        ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, row, row);
        // Kept so the list can later receive the result for the very intent it started.
        opened = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(WayPointMapActivity.class, opened).setup().get();
    }

    /** Draws the map as the screen does, frame by frame until its animation has ended; returns the last frame. */
    Bitmap settle() {
        Bitmap frame = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        // 80 draws are enough for the animations these tests start to finish, and each one redraws
        // into the same bitmap.
        for (int i = 0; i < 80; i++) map.mapView.draw(new Canvas(frame));
        return frame;
    }

    void click(int id) {
        map.findViewById(id).performClick();
        settle();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row reads "name\nlat / lon   altitude m".
        for (int i = 0; i < list.adapter.getCount(); i++) rows.add(list.adapter.getItem(i));
        return rows;
    }

    /** An SRTM3 tile whose heights rise by 1 m a column from 1000 m at its west edge. */
    static void writeTile(File f) throws Exception {
        // 1201 × 1201 two-byte heights, written big-endian, which is ByteBuffer's default order. i
        // % 1201 is the column, so column 0 holds 1000 and column 1200 holds 2200.
        ByteBuffer heights = ByteBuffer.allocate(1201 * 1201 * 2);
        for (int i = 0; i < 1201 * 1201; i++) heights.putShort((short) (1000 + i % 1201));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), heights.array());
    }

    boolean red(int pixel) {
        // Wide thresholds leave room for antialiased edges.
        return Color.red(pixel) > 180 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    boolean blue(int pixel) {
        return Color.blue(pixel) > 120 && Color.red(pixel) < 80 && Color.green(pixel) < 80;
    }

    @Test
    public void mapOpensAtTheWayPointAndApplyStoresTheNewPositionInTheList() throws Exception {
        // These are the two waypoints Host provides, and row 1 is Stelvio.
        assertEquals("[Home\n46.50000 / 10.40000   1500 m, Stelvio\n46.52850 / 10.45310   2757 m]", rows().toString());
        writeTile(new File(srtm3, "N46E010.hgt"));
        map = open(1);
        assertEquals("Stelvio", ((TextView) map.findViewById(R.id.title)).getText().toString());
        // the waypoint's elevation from the tile in the folder: 1000 m + 0.4531 * 1200 columns
        assertNotNull(Host.waitFor(5000, () -> Math.abs(map.overlay.altitude - 1543.72) < 0.01 ? "" : null));

        Bitmap frame = settle();
        int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
        // A pixel just right of and above the centre, where the red waypoint marker is drawn.
        assertTrue(red(frame.getPixel(cx + 4, cy - 10)));      // the waypoint's marker stands on the centre
        assertTrue(((TextView) map.findViewById(R.id.title)).getText().toString().startsWith("Stelvio    46.52"));

        click(R.id.button_home);
        // The home button centres the map on Home at 46.5 / 10.4, where the blue marker is drawn.
        assertTrue(blue(settle().getPixel(cx + 4, cy + 4)));   // the home marker, now in the centre
        click(R.id.button_select);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(46.5, result.getDoubleExtra("waypoint_latitude", 0), 1e-4);
        assertEquals(10.4, result.getDoubleExtra("waypoint_longitude", 0), 1e-4);
        // The altitude is Home's stored 1500 m, not the tile's 1480 m at 10.4.
        assertEquals(1500, result.getDoubleExtra("waypoint_altitude", 0), 1e-9);

        // Delivers the result the way the list would receive it for its started intent.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(String.format(Locale.US, "Stelvio\n%.5f / %.5f   1500 m", result.getDoubleExtra("waypoint_latitude", 0),
                result.getDoubleExtra("waypoint_longitude", 0)), rows().get(1));
        // The new position is also written to the list's folder, as readWayPoint reads it back.
        assertEquals(result.getDoubleExtra("waypoint_latitude", 0),
                WayPointListActivity.readWayPoint(list.folder, "Stelvio").getLatitude(), 1e-6);
    }

    /** Apply's centre, east of the last, with the tile's elevation there. */
    double applyReturnsItsCentresElevation(double east) {
        click(R.id.button_select);
        Intent result = shadowOf(map).getResultIntent();
        double lon = result.getDoubleExtra("waypoint_longitude", 0);
        // The centre must have moved east by more than 0.001 degrees since the last apply.
        assertTrue(lon > east + 1e-3);
        // The expected altitude is the tile's value at that longitude. For example, lon 10.5 gives
        // 1000 + 0.5 × 1200 = 1600 m, within 0.5 m.
        assertEquals(1000 + (lon - 10) * 1200, result.getDoubleExtra("waypoint_altitude", 0), 0.5);
        return lon;
    }

    /** A finger's gesture from (x, y) by (dx, dy) in ms, in 10 steps as the window hands it on. */
    void gesture(float x, float y, float dx, float dy, long ms) {
        long t = android.os.SystemClock.uptimeMillis();
        // Twelve events: DOWN at i = 0, MOVEs for i = 1 to 10, and UP at i = 11 at the final
        // point. Event times spread evenly from t to t + ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i < 11 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            // ms * i / 11 is long division, so times are whole milliseconds. Positions stop
            // growing at i = 10, so the UP adds no movement.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + ms * i / 11, action, x + dx * Math.min(10, i) / 10, y + dy * Math.min(10, i) / 10, 0);
            map.mapView.dispatchTouchEvent(e);
            // The event is recycled only after dispatch has finished with it.
            e.recycle();
        }
    }

    @Test
    public void applyAfterADragATapOrAFlingReturnsTheNewCentreWithItsElevation() throws Exception {
        writeTile(new File(srtm3, "N46E010.hgt"));
        map = open(1);
        assertNotNull(Host.waitFor(5000, () -> Math.abs(map.overlay.altitude - 1543.72) < 0.01 ? "" : null));
        settle();
        float w = map.mapView.getWidth(), h = map.mapView.getHeight();
        // The drag starts at three quarters of the width and moves 150 px left; the following
        // check requires the centre to have moved east.
        Host.drag(map.mapView, w * 0.75f, h / 2f, -150);
        settle();
        double lon = applyReturnsItsCentresElevation(10.4531);
        // No movement over 100 ms counts as a tap at three quarters of the width.
        gesture(w * 0.75f, h / 2f, 0, 0, 100);                 // a tap: the map moves there after the touch
        // The move to the tapped point is posted, so the looper has to run it first.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        lon = applyReturnsItsCentresElevation(lon);
        gesture(w / 2f, h / 2f, -120, -60, 80);                // a fling: the map glides on
        // Polls the view's private keep_moving flag until the glide has stopped.
        assertNotNull(Host.waitFor(5000, () -> ReflectionHelpers.<Boolean>getField(map.mapView, "keep_moving") ? null : ""));
        settle();
        applyReturnsItsCentresElevation(lon);
    }

    @Test
    public void zoomButtonsMoveTheMapTheMenuSwitchesProviderCancelReturnsNothing() throws Exception {
        map = open(1);
        // The map opens at zoom 15. One step in and two steps out go 16, 15, 14.
        assertEquals(15, map.mapView.getZoomLevel());
        click(R.id.button_zoom_in);
        assertEquals(16, map.mapView.getZoomLevel());
        click(R.id.button_zoom_out);
        click(R.id.button_zoom_out);
        assertEquals(14, map.mapView.getZoomLevel());
        // The centre is moved away so that fit has to bring it back.
        map.mapView.setCenter(47.0, 11.0);
        click(R.id.button_zoom_fit);
        double[] center = new double[2];
        map.mapView.getCenter(center);
        assertEquals(46.5285, center[0], 1e-4);
        assertEquals(10.4531, center[1], 1e-4);
        double[] lat = new double[2], lon = new double[2];
        map.mapView.windowCoords(lat, lon);                 // the window shows 0.01 degrees each way
        // At zoom 14 the window shows more than 0.01 degrees on each side of the waypoint, and fit
        // leaves that level unchanged.
        assertTrue(lat[0] < 46.5185 && lat[1] > 46.5385 && lon[0] < 10.4431 && lon[1] > 10.4631);
        assertEquals(14, map.mapView.getZoomLevel());
        // The box is 0.2 degrees tall and only 0.001 degrees wide, so its height must decide the
        // fit.
        map.mapView.zoomToFit(46.4, 10.45, 46.6, 10.451);  // a box taller than wide fits too
        settle();
        map.mapView.windowCoords(lat, lon);
        assertTrue(lat[0] < 46.4 && lat[1] > 46.6);

        map.findViewById(R.id.button_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        // With no user name, the menu lists four sources.
        assertEquals(4, items.getChildCount());             // the OSM sources, up to the first "HERE" one
        assertEquals("OSM Terrain", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        // Clicking an entry selects the provider of that label.
        assertEquals("OSM Terrain", map.mapView.getTileSource());

        click(R.id.button_cancel);
        // Cancel finishes with RESULT_CANCELED and no data.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        assertNull(shadowOf(map).getResultIntent());

        // With a user name set on the list before opening, the menu lists seven sources.
        list.user = "anna";                                 // with a user name: up to the first "GMap" one
        map = open(1);
        map.findViewById(R.id.button_menu).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(7, ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildCount());
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(4).performClick();
        // After picking the fifth entry, a frame and an idle let the logo and coordinate line
        // update.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        // With this provider the tile logo is shown and the coordinate line is hidden.
        assertTrue(map.findViewById(R.id.tile_logo).isShown());    // HERE: its logo for the attribution
        assertFalse(map.coordinateLine.isShown());
    }

    AlertDialog search(String street, String city) {
        // Opens the search dialog, fills in both fields and confirms it. The idle runs what the
        // search posts, and settle finishes the move.
        map.findViewById(R.id.button_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_street)).setText(street);
        ((EditText) dialog.findViewById(R.id.edit_city)).setText(city);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        return dialog;
    }

    @Test
    public void addressSearchCentresOnTheGeocodedPlaceOrSaysItFoundNone() {
        Address place = new Address(Locale.ITALY);
        place.setLatitude(45.4340);
        place.setLongitude(12.3388);
        Places.KNOWN.put("Piazza San Marco, Venezia", place);
        map = open(1);

        search("Piazza San Marco", "Venezia");
        double[] center = new double[2];
        map.mapView.getCenter(center);
        // The map centres on the geocoded place.
        assertEquals(45.4340, center[0], 1e-4);
        assertEquals(12.3388, center[1], 1e-4);

        search("Nowhere 1", "Atlantis");
        // An unknown place gives a toast naming street and city, and the centre stays where it
        // was.
        assertEquals("Address not found: Nowhere 1, Atlantis", ShadowToast.getTextOfLatestToast());
        map.mapView.getCenter(center);
        assertEquals(45.4340, center[0], 1e-4);
    }

    @Test
    public void missingElevationTileIsFetchedFromTheServerThenRead() throws Exception {
        // The tile exists only on the server side, not in the local srtm3 folder.
        writeTile(new File(Host.SERVED, "srtm3/N46E010.hgt"));
        assertTrue(!new File(srtm3, "N46E010.hgt").exists());
        map = open(1);
        // 8000 ms leaves time to download the tile before the altitude can be read.
        assertNotNull(Host.waitFor(8000, () -> Math.abs(map.overlay.altitude - 1543.72) < 0.01 ? "" : null));
        assertTrue(new File(srtm3, "N46E010.hgt").exists());
        // 0.4 degrees east of the tile's edge is column 480, so 1000 + 480 = 1480 m.
        assertEquals("1480 m", map.mapView.centerLabel(46.5, 10.4));    // 1000 m + 0.4 * 1200 columns
    }
}
