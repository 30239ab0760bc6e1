/*
 * Records tracks through the main screen from simulated GPS locations and checks totals, files,
 * charts, laps, courses, waypoints and barometric calibration. device() grants fine location and
 * enables the GPS provider before each test. start() builds sTracksActivity from a main intent,
 * idles and runs the services, and calling it again stands for a restart. fix() sends one location
 * through the shadow LocationManager, 10 s after the previous one, and lets both the looper and
 * the services handle it, so the fields read through fieldValue, the overlay's trackPoints and the
 * charts are up to date. The other helpers press buttons, choose menu items, open saved tracks and
 * read pixels of the map overlay.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyratia.Host;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    Context context = RuntimeEnvironment.getApplication();
    sTracksActivity screen;
    /**
     * Base time for the locations; fix() and the tests that write track files add 10000 per point,
     * so times only rise within a test.
     */
    long time = 1700000000000L;

    @Before
    public void device() throws Exception {
        Host.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    sTracksActivity start() throws Exception {
        // The build_time extra is taken from Host.BUILD_TIME.
        Intent main = new Intent("com.cyratia.main.sTracksActivity").putExtra("build_time", Host.BUILD_TIME);
        screen = Robolectric.buildActivity(sTracksActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();
        return screen;
    }

    /** A GPS fix, as the phone's receiver gives it; each is 10 s after the previous one. */
    void fix(double lat, double lon, double alt, float speed) throws Exception {
        fix(lat, lon, alt, speed, 5);
    }

    void fix(double lat, double lon, double alt, float speed, float accuracy) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        // The 10 s are added before use; the elapsed realtime is the same offset from the base
        // time, in nanoseconds, so both clocks agree.
        l.setTime(time += 10000);
        l.setElapsedRealtimeNanos((time - 1700000000000L) * 1000000L);
        // After the location is delivered, the looper and then the services must run before the
        // screen shows its effect.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();
    }

    /** The overlay's pixel dy below the position (in its buffer, as the map draws it). */
    int mapPixel(double lat, double lon, int dy) {
        // Shows the map page so mapView has a size and a buffer.
        screen.showView(2);                                     // the map page
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap buffer = Bitmap.createBitmap(screen.mapView.getBufferWidth(), screen.mapView.getBufferHeight(), Bitmap.Config.ARGB_8888);
        // The overlay draws into a bitmap of the map's buffer size, and toPixels gives the point's
        // place in that buffer. dy is added to y, negative above the point and positive below; a
        // pixel outside the buffer makes getPixel throw.
        screen.mapOverlay.draw(new Canvas(buffer));
        Point p = new Point();
        screen.mapView.toPixels(lat, lon, p);
        return buffer.getPixel(p.x, p.y + dy);
    }

    String field(int id) {
        return screen.fieldValue(id);
    }

    void press(int button) throws Exception {
        screen.findViewById(button).performClick();
        Host.runServices();
    }

    AlertDialog chooseFromMenu(String label) {
        Host.choose(screen.mainMenu, label);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Distance, moving time, average and max speed. */
    String totals() {
        // Four values joined by spaces, as in "0.15 0:00:30 18.0 18.0".
        return field(1) + " " + field(36) + " " + field(7) + " " + field(8);
    }

    /** Opens a saved track from the menu's Tracks, as a finger does, and waits for its points. */
    void openTrack(String file, int points) throws Exception {
        AlertDialog tracks = chooseFromMenu("Tracks");
        CharSequence[] items = shadowOf(tracks).getItems();
        // Every item equal to the name is clicked; the wait then repeats until trackPoints holds
        // the given count, so the caller must know the track's size.
        for (int i = 0; i < items.length; i++) if (items[i].toString().equals(file)) shadowOf(tracks).clickOnItem(i);
        assertNotNull(Host.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Host.size(screen.mapOverlay, "trackPoints") == points ? "" : null;
        }));
    }

    /** The points of a line chart's first series. */
    int chartPoints(Object chart) {
        // Reads the private series list and the point count n of its first entry.
        return ReflectionHelpers.getField(ReflectionHelpers.<java.util.List<?>>getField(chart, "series").get(0), "n");
    }

    /** The distance labels that a chart 360 dp wide draws, by where each starts, with where it ends. */
    java.util.TreeMap<Float, String> chartLabels(View chart) {
        java.util.TreeMap<Float, String> labels = new java.util.TreeMap<>();
        // The chart is laid out at 360 by 200 and drawn into a canvas that records each text
        // instead of drawing it.
        chart.layout(0, 0, 360, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The start is x less the width times ordinal/2, since LEFT, CENTER and RIGHT have
                // ordinals 0, 1 and 2. A centred label 20 wide at x = 100 starts at 90 and ends at
                // 110.
                float w = paint.measureText(text), start = x - w * paint.getTextAlign().ordinal() / 2f;   // LEFT, CENTER, RIGHT
                // Keyed by start, so of two labels starting at the same x only the later one is
                // kept.
                labels.put(start, text + " " + (start + w));
            }
        });
        return labels;
    }

    @Test
    public void aPauseLeavesItsTimeAndWayOutOfTheScreenTheResumeAndTheSavedTrack() throws Exception {
        start();
        press(R.id.button_2);                                   // Start
        // Three locations 0.00045° apart, about 50 m each and 10 s apart: 100 m in 20 s.
        for (int i = 0; i < 3; i++) fix(46.5 + i * 0.00045, 10.4, 1500, 5f);
        screen.findViewById(R.id.button_2).performLongClick();   // long click: Pause
        Host.runServices();
        fix(46.50135, 10.4, 1500, 1f);                          // walking on during the pause
        // A minute passes before the resume; it must not count as moving time.
        time += 60000;
        screen.findViewById(R.id.button_2).performLongClick();   // Resume
        Host.runServices();
        // Two more locations, at 46.5018 and 46.50225, cover 50 m in 10 s. The totals come to 150
        // m in 30 s, 5 m/s or 18.0 km/h both average and max, with the pause location and the
        // minute left out.
        for (int i = 0; i < 2; i++) fix(46.5018 + i * 0.00045, 10.4, 1500, 5f);
        assertEquals("0.15 0:00:30 18.0 18.0", totals());
        start();                                                // a restart resumes from the gps file
        assertNotNull(Host.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Five points, three before the pause and two after it; the pause location is not a
            // track point.
            return Host.size(screen.mapOverlay, "trackPoints") == 5 ? "" : null;
        }));
        assertEquals("0.15 0:00:30 18.0 18.0", totals());
        press(R.id.button_2);                                   // Stop
        // Stopping writes the track into Tracks as a .gps file, and the first such file is opened.
        String saved = new File(context.getFilesDir(), "Tracks").list((d, n) -> n.endsWith(".gps"))[0];
        openTrack(saved, 5);
        assertEquals("0.15 0:00:30 18.0 18.0", totals());
        // The saved track is moved into Courses and then chosen as the course.
        File course = new File(context.getFilesDir(), "Courses/" + saved);
        course.getParentFile().mkdirs();
        new File(context.getFilesDir(), "Tracks/" + saved).renameTo(course);
        // From 46.5 to 46.50225 is about 250 m: the 150 m recorded plus the 100 m gap across the
        // pause.
        shadowOf(chooseFromMenu(screen.courseLabel)).clickOnItem(0);
        assertEquals(250, screen.courseTotalDist, 5);          // the course joins the segments
    }

    @Test
    public void anOpenedTrackAndANewStartBeginTheChartsAfresh() throws Exception {
        File shorter = new File(context.getFilesDir(), "Tracks/short.gps");
        // A separate four-point track, 100 m apart at 1800 m, to open after the recording.
        TrackFile.writeHeader(shorter, "short", true);
        for (int i = 0; i < 4; i++) {
            Location l = Host.location(46.6 + i * 0.0009, 10.4, 1800);
            l.setTime(time + i * 10000);
            TrackFile.appendPoint(shorter, l);
        }
        new File(context.getFilesDir(), "ant").mkdirs();
        Files.write(new File(context.getFilesDir(), "ant/devices.txt").toPath(), "hrate 12345 95% 140\n".getBytes());
        start();
        // Connects the heart rate device from the file, so the recording also has heart rate
        // points.
        screen.sendServiceCommand("ant_connect", "hrate", "12345");
        Host.runServices();
        press(R.id.button_2);                                   // Start
        // 21 locations 100 m apart at 10 m/s make 20 steps, 2 km.
        for (int i = 0; i <= 20; i++) fix(46.5 + i * 0.0009, 10.4, 1500, 10f);      // 2 km
        press(R.id.button_2);                                   // Stop
        // Opening short.gps replaces the recorded charts, so each holds 4 points, not the 21
        // recorded plus 4.
        openTrack("short.gps", 4);
        for (Object chart : new Object[] { screen.altitudeChart, screen.speedChart, screen.heartrateChart })
            assertEquals(4, chartPoints(chart));
        assertTrue(screen.barChart1.getValue(7) > 0);           // 140 of 185 bpm
        for (View chart : new View[] { screen.altitudeChart, screen.speedChart }) {   // 9 and 12 grid lines
            java.util.TreeMap<Float, String> labels = chartLabels(chart);
            float end = 0;
            for (java.util.Map.Entry<Float, String> label : labels.entrySet()) {
                // Each label must start at least 1 px past where the label before it ended.
                assertTrue(labels.toString(), label.getKey() >= end);        // whole, apart from the one before
                end = Float.parseFloat(label.getValue().split(" ")[1]) + 1;
            }
            // The last label must end within the 360 px width, and more than three labels must
            // have been drawn.
            assertTrue(labels.toString(), end <= 361 && labels.size() > 3);
        }
        // A new recording starts every chart and every bar at zero.
        press(R.id.button_2);                                   // Start
        for (Object chart : new Object[] { screen.altitudeChart, screen.speedChart, screen.heartrateChart, screen.powerChart })
            assertEquals(0, chartPoints(chart));
        for (int bar = 0; bar < screen.barCount; bar++) assertEquals(0, screen.barChart1.getValue(bar), 0);
    }

    @Test
    public void recordsFromItsButtonStopsAndSavesATrackThatOpensAgain() throws Exception {
        start();
        press(R.id.button_2);                                   // Start
        assertTrue(screen.recording);
        for (int i = 0; i < 3; i++) {
            fix(46.5 + i * 0.00045, 10.4, 1500 + i * 10, 5f);    // 50 m apart, 10 s apart
            // After each location, 10 s of looper time also pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        fix(46.52, 10.4, 1500, 5f, 100);                        // an inaccurate fix: dropped
        // 50 m past the third location, so 150 m in all.
        fix(46.50135, 10.4, 1530, 5f);
        // onTimer is called directly for the tick, after which field 2 reads 30 s.
        screen.onTimer(0);                                      // the second's tick
        assertEquals("0:00:30", field(2));
        // The dropped location still moves time on: 40 s from first to last, and 150 m / 40 s =
        // 3.75 m/s = 13.5 km/h, while the max stays 18.0.
        assertEquals("0.15 0:00:40 13.5 18.0", totals());
        // Four points, because the inaccurate location is not in the overlay.
        assertEquals(4, Host.size(screen.mapOverlay, "trackPoints"));

        press(R.id.button_2);                                   // Stop
        assertFalse(screen.recording);
        String[] saved = new File(context.getFilesDir(), "Tracks").list((d, n) -> n.endsWith(".gps"));
        assertEquals(1, saved.length);

        CharSequence[] listed = shadowOf(chooseFromMenu("Tracks")).getItems();             // Tracks
        assertEquals(saved[0], listed[0].toString());
        assertEquals(saved[0], shadowOf(chooseFromMenu(screen.archiveLabel)).getItems()[0].toString());   // Archive
        // Cleared so that the four points counted next come from the opened file.
        screen.mapOverlay.clear();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        screen.movingTime = 99000;                               // left over from the track before
        assertNotNull(Host.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Host.size(screen.mapOverlay, "trackPoints") == 4 ? "" : null;
        }));
        assertEquals("0.15 0:00:40 13.5 18.0", totals());      // from its own points
        // The statistics dialog shows the name of field 1 with 0.15.
        assertTrue(shadowOf(chooseFromMenu(screen.statisticsLabel)).getMessage().toString().contains(screen.fieldNames[1] + ":  0.15"));
    }

    @Test
    public void aRestartResumesFromTheGpsFileAndAnEmptyOneStartsNothing() throws Exception {
        File gps = new File(context.getFilesDir(), "gps/current_track.gps");
        // A header plus four points in gps/current_track.gps stand for a recording in progress.
        TrackFile.writeHeader(gps, "Morning Ride", false);
        for (int i = 0; i < 4; i++) {
            Location l = Host.location(46.5 + i * 0.0009, 10.4, 1500);
            l.setTime(time += 10000);                            // 100 m in 10 s: 36 km/h
            TrackFile.appendPoint(gps, l);
        }
        start();
        // A dialog titled loadingTitle shows while the file loads.
        assertEquals(screen.loadingTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(Host.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Host.size(screen.mapOverlay, "trackPoints") == 4 ? "" : null;
        }));
        assertTrue(screen.recording);
        // gpsDisabled reads 1 after the resume.
        assertEquals(1, screen.gpsDisabled);
        assertEquals("Stop", ((android.widget.Button) screen.findViewById(R.id.button_2)).getText().toString());
        // While recording, the title ends with a filled circle.
        assertTrue(screen.getTitle().toString().endsWith("\u25cf"));
        // 0.0009° past the last point: 400 m in 40 s, still 36 km/h.
        fix(46.5036, 10.4, 1500, 10f);
        assertEquals("0.40 0:00:40 36.0 36.0", totals());

        // An empty file under the same name.
        gps.delete();
        gps.createNewFile();
        // Reset, so a null result means the second start showed no dialog at all.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.recording);
    }

    @Test
    public void lapsByTimeAndByDistanceAndTheBroadcastStartCommand() throws Exception {
        start();
        // A broadcast whose value is start begins recording without any button.
        screen.sendBroadcast(new Intent("sTracks_Provider_Track_Cmd").putExtra("value", "start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.recording);
        // lapMode 1 with lapTime 1; 61 s of looper time and one tick complete the first lap.
        screen.lapMode = 1;
        screen.lapTime = 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.onTimer(0);
        assertEquals(1, screen.lapNumber);
        // lapMode 2 with lapDistance 1; 12 locations 100 m apart cover 1.1 km, which completes lap
        // 2.
        screen.lapMode = 2;
        screen.lapDistance = 1;
        for (int i = 0; i < 12; i++) fix(46.5 + i * 0.0009, 10.4, 1500, 5f);
        assertEquals(2, screen.lapNumber);
        press(R.id.button_3);                                   // Lap, marked by the service
        // The lap from the button counts once the next location arrives.
        fix(46.512, 10.4, 1500, 5f);
        assertEquals(3, screen.lapNumber);
    }

    @Test
    public void aCourseShowsItsLineAndItsFieldsFollowEachFix() throws Exception {
        File course = new File(context.getFilesDir(), "Courses/pass.gps");
        TrackFile.writeHeader(course, "Pass", true);
        // 11 points 100 m apart, each 20 m higher: 1000 m long with 200 m of climb.
        for (int i = 0; i <= 10; i++) TrackFile.appendPoint(course, Host.location(46.5 + i * 0.0009, 10.4, 1500 + i * 20));
        start();
        // The first course in the list is chosen, and the services run to take it up.
        shadowOf(chooseFromMenu(screen.courseLabel)).clickOnItem(0);
        Host.runServices();
        fix(46.5027, 10.4001, 1560, 5f);                        // at the 4th point
        // The course colour is found at 46.5063, the 8th point, ahead of the position.
        assertEquals(screen.courseColor, mapPixel(46.5063, 10.4, 0));   // the course line, between two points
        // 1000 m less the 300 m to the 4th point leaves 700; 200 m of climb less the 60 m done
        // leaves 140.
        assertEquals(700, screen.courseDistLeft, 5);
        assertEquals(140, screen.courseAscentLeft, 1);
        // At the 7th point, 600 m along, 400 m are left.
        fix(46.5054, 10.4001, 1620, 5f);
        assertEquals(400, screen.courseDistLeft, 5);
    }

    @Test
    public void waypointAndHomeAreCreatedAtThePositionAndShownInTheList() throws Exception {
        start();
        for (int item : new int[] { 1, 2 }) {
            // Item 1 is done at 46.5285 and item 2 at 46.52; altitude and speed are the same for
            // both.
            fix(item == 1 ? 46.5285 : 46.52, 10.4531, 2757, 0f);
            // Each item starts WayPointMapActivity for a result; its select button gives back the
            // point, which reaches the screen as RESULT_OK.
            screen.mainMenu.onItemClick(item);
            Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
            WayPointMapActivity map = Robolectric.buildActivity(WayPointMapActivity.class, open).setup().get();
            map.findViewById(R.id.button_select).performClick();
            shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        }
        File folder = new File(context.getFilesDir(), "WayPoints");
        String[] files = folder.list();
        Arrays.sort(files);
        // Item 1 has made Waypoint 1 and item 2 Home, here as sorted file names.
        assertEquals("[Home.wpt, Waypoint 1.wpt]", Arrays.toString(files));
        assertEquals(46.5285, WayPointListActivity.readWayPoint(folder, "Waypoint 1").getLatitude(), 1e-4);
        assertEquals(46.52, screen.homeLocation.getLatitude(), 1e-4);
        // 10 px above the point, the marker's pixel is mostly red.
        int marker = mapPixel(46.5285, 10.4531, -10);            // the waypoint's icon stands on it
        assertTrue(Color.red(marker) > 180 && Color.green(marker) < 80);
        // The list built from Host.wayPointList shows each row as a name with its latitude below;
        // row 1 starts with Waypoint 1.
        WayPointListActivity list = Robolectric.buildActivity(WayPointListActivity.class, Host.wayPointList(context, folder)).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(rows.getAdapter().getItem(1).toString().startsWith("Waypoint 1\n46.528"));
    }

    @Test
    public void anEditInTheWayPointListMovesTheMainMapsMarkerAndHome() throws Exception {
        // Host.wayPoints supplies the folder that the list reads and that is checked after the
        // edits.
        File folder = Host.wayPoints(context);
        start();
        Host.choose(screen.mainMenu, screen.waypointsLabel);
        Intent listed = shadowOf(screen).getNextStartedActivityForResult().intent;
        WayPointListActivity list = Robolectric.buildActivity(WayPointListActivity.class, listed).setup().get();
        for (int row = 0; row < 2; row++) {                      // Home, then Stelvio: dragged, applied
            ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, row, row);
            // Each row opens WayPointMapActivity; a 150 px drag to the left and 80 draws move the
            // point east before select hands it back to the list.
            Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
            WayPointMapActivity map = Robolectric.buildActivity(WayPointMapActivity.class, open).setup().get();
            android.view.View view = ((ViewGroup) map.findViewById(R.id.map_linear_layout)).getChildAt(0);
            Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Host.drag(view, view.getWidth() * 0.75f, view.getHeight() / 2f, -150);
            for (int i = 0; i < 80; i++) view.draw(new Canvas(frame));
            map.findViewById(R.id.button_select).performClick();
            shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        }
        // The list's result code and intent go back to the screen, which must then move its marker
        // and home.
        shadowOf(screen).receiveResult(listed, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Location stelvio = WayPointListActivity.readWayPoint(folder, "Stelvio"), home = WayPointListActivity.readWayPoint(folder, "Home");
        // Both points now lie further east than they started.
        assertTrue(stelvio.getLongitude() > 10.4531 + 1e-3 && home.getLongitude() > 10.4 + 1e-3);
        screen.mapView.setCenter(stelvio.getLatitude(), stelvio.getLongitude());
        int marker = mapPixel(stelvio.getLatitude(), stelvio.getLongitude(), -10);
        assertTrue(Color.red(marker) > 180 && Color.green(marker) < 80);
        screen.mapLayout.findViewById(R.id.button_home).performClick();
        // The home button animates, and 80 draws into a small bitmap let the move reach home.
        for (int i = 0; i < 80; i++) screen.mapView.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        double[] center = new double[2];
        screen.mapView.getCenter(center);
        assertEquals(home.getLongitude(), center[1], 1e-5);
    }

    @Test
    public void calibrationSetsTheBarometricAltitudeAndItsSerialReachesTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The barometer must exist before start so the activity can register on it.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        // Turns on the display of calibration points, which the map pixel check at the end needs.
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("show_calibration_points", true).commit();
        start();
        screen.mainMenu.onItemClick(10);                         // Calibrate over calibrationDist (50 m)
        Host.runServices();
        // A single reading of 950 before any movement.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[] { 950f }).build());
        for (int i = 0; i < 3; i++) fix(46.5 + i * 0.0003, 10.4, 1500, 2f);     // 33 m apart
        // Two steps of 33 m pass the 50 m, so one calibration is done and calibrationSerial
        // reaches 1.
        assertEquals(1, screen.calibrationSerial);
        assertEquals("1500", field(13));                        // the barometric altitude now agrees
        // 4 px below the second location, the map shows positionColor.
        assertEquals(screen.positionColor, mapPixel(46.5003, 10.4, 4));    // the calibration point on the map
    }
}
