/*
 * Opens the map page of the main screen and checks its buttons, layers, radar, tile download and
 * address search. The @Before step builds the screen, shows page 2 and keeps its StracksMapView.
 * tap() clicks a button of the map layout and then calls settle(), which draws 80 frames so
 * animated moves and zooms are over before the centre or zoom is read. Address lookups go through
 * the Places shadow named in @Config, whose KNOWN map the search test fills, and popupItems()
 * reads the rows of the latest popup window.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.Address;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.activity.WayPointMapActivityTest;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WayPointMapActivityTest.Places.class)
public class MapPageTest {
    sTracksActivity screen;
    StracksMapView map;

    @Before
    public void openTheMapPage() throws Exception {
        Host.device();
        screen = Host.mainScreen(sTracksActivity.class);
        screen.showView(2);
        idle();
        map = screen.mapView;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the map frame by frame, as the screen does, until its animation has ended. */
    void settle() {
        // The bitmap takes the map's own size, so the map must already be laid out.
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // 80 draws are taken as enough frames for any animation in these tests to finish.
        for (int i = 0; i < 80; i++) map.draw(new Canvas(frame));
        idle();
    }

    void tap(int id) {
        screen.mapLayout.findViewById(id).performClick();
        idle();
        settle();
    }

    double[] center() {
        double[] c = new double[2];
        map.getCenter(c);
        return c;
    }

    ViewGroup popupItems() {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view holds one group, whose children are the menu rows.
        return (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
    }

    @Test
    public void zoomHomeFitLockModeAndMenuDoWhatTheyName() {
        // The page opens at zoom 14, and each zoom button moves it by one level.
        assertEquals(14, map.getZoomLevel());
        tap(R.id.button_zoom_in);
        assertEquals(15, map.getZoomLevel());
        tap(R.id.button_zoom_out);
        assertEquals(14, map.getZoomLevel());

        // Home is set directly, and the home button centres on it.
        screen.homeLocation = Host.location(46.5, 10.4, 1500);
        tap(R.id.button_home);
        assertEquals(46.5, center()[0], 1e-4);
        screen.lastKnownLocation = Host.location(46.6, 10.5, 1500);
        // With the position at 46.6/10.5 and home at 46.5/10.4, fitting centres halfway between
        // them, at 46.55/10.45.
        tap(R.id.button_zoom_fit);                              // no track: the position and home
        assertEquals(46.55, center()[0], 1e-3);
        assertEquals(10.45, center()[1], 1e-3);

        tap(R.id.button_lock);
        assertTrue(screen.screenLocked);
        // While locked, a long click on a cell opens no dialog, so the latest dialog stays the
        // same object; once unlocked, a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.cells[0][0].performLongClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        tap(R.id.button_lock);
        screen.cells[0][0].performLongClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);

        // The mode button sets mapMode to 1, and the location below gives a heading of 90 degrees
        // so the map has a direction.
        tap(R.id.button_mode);
        assertEquals(1, screen.mapMode);
        screen.handleLocation(Host.location(46.5, 10.4, 1500), -9999, -9999, -9999, 0, 0, 5f, 90f);    // moving east
        settle();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {                           // a double tap straight ahead: it goes there
            // Four events 50 ms apart alternate down and up at 100 px above the centre, making two
            // taps; the centre then moves east, with longitude rising while latitude stays at
            // 46.5.
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    map.getWidth() / 2f, map.getHeight() / 2f - 100, 0);
            map.dispatchTouchEvent(e);
        }
        idle();
        settle();
        assertEquals(46.5, center()[0], 1e-4);
        assertTrue(center()[1] > 10.4 + 1e-3);
        tap(R.id.button_mode);                                  // compass: its dialog shows the bearing
        // bearing is set directly, and updateCompass writes it with a degree sign into
        // compassDialog, which here is a TextView.
        screen.bearing = 123;
        screen.updateCompass();
        assertEquals("123\u00b0", ((TextView) screen.compassDialog).getText().toString());

        tap(R.id.button_menu);
        assertEquals(17, popupItems().getChildCount());         // the main menu
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneEveryButtonShowsApartFromTheOthersAndADragMovesTheMap() {
        int[] buttons = { R.id.button_menu, R.id.button_search, R.id.button_home, R.id.button_lock, R.id.button_mode,
                R.id.button_rain, R.id.button_zoom_in, R.id.button_zoom_out, R.id.button_zoom_fit, R.id.tile_logo };
        for (String source : new String[] { "OSM Road", "HERE Road" }) {   // HERE: its logo for the attribution
            // For each source, after settling and 100 ms more for delayed changes, the logo is
            // shown in place of the title only for HERE.
            map.setTileSource(source);
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(source.startsWith("HERE"), screen.tileLogo.isShown() && !screen.titleText.isShown());
            List<Rect> drawn = new ArrayList<>();
            // Every shown button needs an image and a visible rect at least 48 px wide that meets
            // no button checked before it; hidden buttons are skipped.
            for (int id : buttons) {
                ImageView b = screen.mapLayout.findViewById(id);
                Rect r = new Rect();
                if (!b.isShown()) continue;
                assertTrue(b.getDrawable() != null && b.getGlobalVisibleRect(r) && r.width() >= 48);
                for (Rect other : drawn) assertFalse(Rect.intersects(r, other));
                drawn.add(r);
            }
            // The tile logo counts only while it is shown, so HERE gives 10 buttons and OSM 9.
            assertEquals(source.startsWith("HERE") ? 10 : 9, drawn.size());
        }

        // The location 150 px east of the centre, read before the drag, is where the centre should
        // end up.
        Location east = map.fromPixels(map.getWidth() / 2 + 150, map.getHeight() / 2);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // A 150 px drag to the left, in window coordinates, starting at three quarters of the
        // map's width.
        Host.drag(screen.getWindow().getDecorView(), at[0] + map.getWidth() * 0.75f, at[1] + map.getHeight() / 2f, -150);
        settle();
        // The drag moves the map and does not swipe the pager off page 2.
        assertEquals(2, screen.viewPager.getCurrentItem());
        assertEquals(east.getLongitude(), center()[1], 1e-5);
    }

    @Test
    public void theLayerMenuListsTheProvidersAsCutAndSwitchesTilesAndStatusLine() throws Exception {
        Host.serve("1/%c/%d/%d/%d.png", 14, 49.555, 6.823, 5, 6);       // OSM Terrain's tiles
        screen.statusText.performClick();                       // text 1: the layer menu
        ViewGroup items = popupItems();
        assertEquals(6, items.getChildCount());                  // 4 OSM sources, offline, no map
        // Row 1 chooses OSM Terrain.
        items.getChildAt(1).performClick();
        assertEquals("OSM Terrain", map.getTileSource());
        // The status line names the new source at zoom 14 only after its tiles load, so each round
        // settles and refreshes again.
        assertNotNull(Host.waitFor(10000, () -> {
            settle();
            map.refresh();
            return screen.statusText.getText().toString().startsWith("OSM Terrain  14") ? "" : null;
        }));
        screen.developerMode = true;
        screen.statusText.performClick();
        assertEquals(13, popupItems().getChildCount());          // developer mode: all 11 and 2

        screen.titleText.performClick();                        // text 2: the attribution's page
        assertEquals("https://www.openstreetmap.org/copyright", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void radarFramesFromTheServerPlayWithTheirStatusLineAndStop() throws Exception {
        // The centre and zoom 6 are fixed so the served radar tiles match the area the map asks
        // for.
        map.setCenter(49.555, 6.823);
        map.setZoomLevel(6);
        // Frame times are multiples of 600 s: now minus 60 s, rounded down to 600, then 12 steps
        // back. For now = 1000000 s this gives 999940, then 999600, then 992400, and the 13 frames
        // run from 992400 to 999600.
        long sec = (System.currentTimeMillis() / 1000 - 60) / 600 * 600 - 12 * 600;
        for (int i = 0; i < 13; i++) Host.serve("radar/" + (sec + i * 600) + "/256/%2$d/%3$d/%4$d/2/1_0.png", 6, 49.555, 6.823, 3, 4);
        // The first rain tap shows radar; the wait needs radar shown, a status line starting
        // "Radar  ", a running animation and an icon at the status line's right, index 2 of the
        // compound drawables.
        tap(R.id.button_rain);
        assertNotNull(Host.waitFor(20000, () -> {
            idle();
            return map.getShowRadar() && screen.statusText.getText().toString().startsWith("Radar  ") && map.radarAnimationRunning()
                    && screen.statusText.getCompoundDrawables()[2] != null ? "" : null;
        }));
        // Three seconds of looper time let the animation move on; the status line then ends with a
        // frame's time as two-digit hours and minutes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(screen.statusText.getText().toString().matches("Radar  \\d\\d:\\d\\d"));
        // The second tap stops the animation while radar stays shown, and the third turns radar
        // off.
        tap(R.id.button_rain);
        assertFalse(map.radarAnimationRunning());
        tap(R.id.button_rain);                                  // back to the plain map
        assertFalse(map.getShowRadar());
    }

    @Test
    public void aTileDownloadOfChosenLevelsFillsTheTileFolder() throws Exception {
        // Zoom 15 tiles around the same centre are served for the download.
        Host.serve("0/%c/%d/%d/%d.png", 15, 49.555, 6.823, 4, 4);
        screen.showTileDownload();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TileSelectionTask task = null;
        android.widget.CheckBox level15 = null;
        // The dialog's first child holds the level rows; the check box whose text starts with
        // "15:" is level 15.
        for (android.view.View v : ((ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getTouchables())
            if (v instanceof android.widget.CheckBox && ((TextView) v).getText().toString().trim().startsWith("15:")) level15 = (android.widget.CheckBox) v;
        // Tiles still missing at level 15, counted before the download; the test needs at least
        // one of them.
        long missing = map.numberOfTiles(15, 15) - map.numberOfExistingTiles(15, 15);
        assertTrue(missing > 0);
        level15.setChecked(true);
        // The summary, the first child of that same group, updates on checking to the missing
        // count, not the total.
        TextView summary = (TextView) ((ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getChildAt(0);
        assertEquals("Selected Tiles:  " + missing, summary.getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Host.waitFor(10000, () -> {                // until the download's closing toast
            idle();
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("Download:") ? toast : null;
        }));
        // After the download, every level 15 tile exists.
        assertEquals(map.numberOfTiles(15, 15), map.numberOfExistingTiles(15, 15));
    }

    @Test
    public void addressSearchMovesTheMapOrSaysItFoundNothing() {
        Address place = new Address(Locale.ITALY);
        place.setLatitude(45.4340);
        place.setLongitude(12.3388);
        // The key is street and city joined by ", ", as the dialog's two fields supply them.
        WayPointMapActivityTest.Places.KNOWN.put("Piazza San Marco, Venezia", place);
        // The first search finds the place and moves the map; the second finds nothing, leaves the
        // centre where it was and shows a toast naming the address.
        for (String street : new String[] { "Piazza San Marco", "Nowhere 1" }) {
            tap(R.id.button_search);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.edit_street)).setText(street);
            ((EditText) d.findViewById(R.id.edit_city)).setText("Venezia");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            settle();
        }
        assertEquals(45.4340, center()[0], 1e-4);
        assertEquals("Address not found: Nowhere 1, Venezia", ShadowToast.getTextOfLatestToast());
    }
}
