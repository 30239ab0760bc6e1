/*
 * Starts sTracksActivity as a user would, through the intent the launcher fires on a touch, and
 * checks what the main screen shows. The @Before step touches the launcher, waits for the intent
 * it starts and builds the activity from that intent with start(); tests call start() again to
 * stand for a restart. trackpoint() feeds the screen STRACKS_UPDATE_TRACKPOINT broadcasts a minute
 * apart. cell() reads the label and value of a cell on the first data page, so the tests can check
 * fields, charts, bar zones and the map after each point.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyratia.Host;
import com.cyratia.launcher.LauncherActivity;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    Intent main;
    sTracksActivity screen;

    @Before
    public void startThroughTheLauncher() throws Exception {
        Host.device();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A single ACTION_DOWN at (1, 1) is the touch the launcher answers by starting the main
        // activity.
        launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Keeps the launcher's started intent; start() reuses it for every screen it builds.
        main = Host.waitFor(5000, () -> shadowOf(launcher).getNextStartedActivity());
        screen = start();
    }

    /** The activity that the launcher's intent names, as Android starts it. */
    sTracksActivity start() {
        assertEquals(sTracksActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        sTracksActivity a = Robolectric.buildActivity(sTracksActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Starts at the test object's creation time; trackpoint() adds 60000 before each send, so the
     * first point is a minute later.
     */
    long time = System.currentTimeMillis();

    /** A trackpoint of the data service, a minute after the one before. */
    void trackpoint(double lat, double lon, double alt, float speed, int heartRate) {
        Intent i = new Intent("STRACKS_UPDATE_TRACKPOINT");
        // One broadcast carries the position, the altitude as both alt and gps_alt, the speed as
        // both spd and speed, an accuracy of 5 and the heart rate.
        i.putExtra("time", time += 60000).putExtra("lat", lat).putExtra("lon", lon).putExtra("alt", alt)
                .putExtra("gps_alt", alt).putExtra("spd", speed).putExtra("acc", 5f).putExtra("speed", speed)
                .putExtra("hrt", heartRate);
        screen.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String cell(int index) {
        // Row 0 is the first data page; label and value are joined by one space, as in "Distance
        // 0.10".
        return screen.cellLabels[0][index].getText() + " " + screen.cellValues[0][index].getText();
    }

    @Test
    public void startsWithADataPageAndTheOtherPagesShowWhenSwipedTo() {
        assertEquals("Time 0:00:00", cell(0));
        assertEquals("Distance 0.00", cell(1));
        assertEquals(7, screen.pager.getCount());       // data 1, data 2, map, bars, altitude, heart rate, speed
        // Each other position is made current without animation, and the view of its page type
        // must then hang in the ViewPager.
        for (int position = 1; position < screen.pager.getCount(); position++) {
            screen.viewPager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(screen.viewPager, screen.pageViews[screen.getPageType(position)].getParent());
        }
        // Pager positions and page types differ: position 2 has type 3.
        assertEquals(3, screen.getPageType(2));
    }

    @Test
    public void aTrackpointUpdatesFieldsChartsAndMap() {
        screen.performAction(2);                          // button 2: start recording
        trackpoint(46.5, 10.4, 1500, 5f, 140);
        trackpoint(46.5009, 10.4, 1510, 5f, 150);         // 100 m north, 10 m up
        // 0.0009° of latitude is about 100 m, so the distance reads 0.10 km; 5 m/s shows as 18.0
        // km/h.
        assertEquals("Distance 0.10", cell(1));
        assertEquals("Speed 18.0", cell(2));
        assertEquals("Altitude 1510", cell(4));
        assertEquals("Heart Rate 150", cell(6));
        // The charts keep their points in private fields; ReflectionHelpers reads the list
        // "series" and the count n of its first entry, which must hold both points sent.
        for (Object chart : new Object[] { screen.altitudeChart, screen.heartrateChart })   // their first series' points
            assertTrue((int) ReflectionHelpers.getField(ReflectionHelpers.<java.util.List<?>>getField(chart, "series").get(0), "n") >= 2);
        float minutes = 0;
        // The bar values summed over all barCount zones must equal one minute, the gap between the
        // two trackpoints.
        for (int bar = 0; bar < screen.barCount; bar++) minutes += screen.barChart1.getValue(bar);
        assertEquals(1, minutes, 1e-3);                   // the minute between the two points, in its zone
        double[] center = new double[2];
        // The map follows the latest point, 46.5009.
        screen.mapView.getCenter(center);
        assertEquals(46.5009, center[0], 1e-6);
        assertEquals(2, Host.size(screen.mapOverlay, "trackPoints"));
    }

    @Test
    public void aChosenFieldStaysAfterARestartAndADoubleClickRunsButtonAction10() {
        // A long click on the first cell opens the list of field names; "Heart Rate" is searched
        // for rather than taken at a fixed position, so a reordered list still works.
        screen.cells[0][0].performLongClick();
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) if (menu.getAdapter().getItem(i).equals("Heart Rate")) position = i;
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heart Rate 0", cell(0));
        // A new activity built from the same intent must show the chosen field, so the choice
        // outlasts the instance.
        screen = start();
        assertEquals("Heart Rate 0", cell(0));

        trackpoint(46.5, 10.4, 1500, 0f, 0);              // a fix to locate to; button 10 (double click) is "Locate"
        // The map is moved off the point so that locating has somewhere to go.
        screen.mapView.setCenter(47, 11);
        // Two clicks on a cell count as a double click; the visible locate progress shows that
        // action 10 ran.
        screen.cells[0][1].performClick();
        screen.cells[0][1].performClick();
        assertEquals(View.VISIBLE, screen.locateProgress.getVisibility());
    }

    @Test
    public void theAboutScreenShowsTheVersionAndTheMapPageShowsServedTiles() throws Exception {
        screen.mainMenu.onItemClick(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.aboutLayout.getVisibility());
        assertEquals("Version 1.000 / r1000", ((android.widget.TextView) screen.findViewById(R.id.version_text)).getText().toString());

        Host.serve("0/%c/%d/%d/%d.png", 14, 49.555, 6.823, 5, 6);
        screen.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Bitmap.createBitmap rejects a zero size, so each side is at least 1 while the map has no
        // layout.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, screen.mapView.getWidth()), Math.max(1, screen.mapView.getHeight()), Bitmap.Config.ARGB_8888);
        // Each round refreshes and draws the map and runs the looper, until the status line starts
        // with the source name and zoom 14, that is, until the tiles from Host.serve are shown.
        assertNotNull(Host.waitFor(10000, () -> {
            screen.mapView.refresh();
            screen.mapView.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idle();
            return screen.statusText.getText().toString().startsWith("OSM Road  14") ? "" : null;
        }));
        // titleText carries the OSM attribution while that source is shown.
        assertEquals("\u00a9 OSM Contributors", screen.titleText.getText().toString());
    }

    @Test
    public void aClosedScreenLeavesTheLightSensorUnheard() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // A light sensor must exist for the activity to register a listener on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<sTracksActivity> closed = Robolectric.buildActivity(sTracksActivity.class, main).setup();
        // The activity's own sensorManager is the one its listener should be on.
        sensors = closed.get().sensorManager;
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Taking the lifecycle down to destroy must remove the listener again.
        closed.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
