/*
 * Runs as a started service; commands arrive as intents with "cmd" and "arg" extras and change the
 * recording, lap, calibration, course, live and ANT+ state held in its fields. Each GPS location,
 * delivered on the main looper, gets SRTM3 and barometric altitude, home and course distances, lap
 * and sensor values added and is broadcast. While recording, a location that passes the accuracy
 * and distance filters is also appended to the track file. Commands, locations and pressure
 * readings are all handled on the main thread; each live upload gets a thread of its own.
 */
package com.cyratia.stracks;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ant.AntRadio;
import com.cyratia.share.system.MyThread;
import elevation.ElevationModel;
import server.ServerClient;

/**
 * The data service: takes the fixes of the GPS and the pressure sensor and the ANT+ sensors'
 * readings, records the track into the gps resume file (and sends it live to the app's server),
 * and reports each fix to the main screen as STRACKS_UPDATE_TRACKPOINT (and the GPS's and the
 * sensors' state as device messages). Commands come as SERVICE_COMMAND intents (see
 * sTracksDialog.sendServiceCommand).
 */
public class DataService extends Service implements LocationListener, SensorEventListener {
	LocationManager locationManager;
	SensorManager sensorManager;
	/**
	 * connected makes connect() run only once; gpsAvailable tells whether a location has arrived
	 * since the provider was last disabled.
	 */
	boolean connected = false, gpsAvailable = false;
	File gpsFile, tracksDir;
	ElevationModel elevation;

	/**
	 * recording and paused decide whether locations are written; lapPending makes the next
	 * location carry a lap number.
	 */
	boolean recording = false, paused = false, lapPending = false, live = false, autoZero = false;
	AntRadio antRadio;
	/**
	 * Maps a sensor type ("hrate", "power", "cadence") to the id of its connected device.
	 */
	final Map<String, String> antConnected = new HashMap<>();
	int laps = 0;
	/**
	 * Latest barometer reading in hPa; it stays 0 until the first sensor event, and the barometric
	 * extras are sent only when it is above 0.
	 */
	float pressure = 0;
	/**
	 * Added to the standard-atmosphere altitude; each finished calibration adds to it.
	 */
	double baroOffset = 0;
	int calibrationSerial = 0;
	/**
	 * A calibrationDist below 0 means no calibration is running; the other values hold the run's
	 * distance so far, offset sum and sample count.
	 */
	double calibrationDist = -1, calibrationRun, calibrationSum;
	int calibrationCount;
	/**
	 * last is the previous location of any kind; lastRecorded is the previous one written to the
	 * file, or null after start and pause.
	 */
	Location last, lastRecorded;

	List<Location> course = new ArrayList<>();
	/**
	 * Cumulative distance and ascent from the course start, one entry per course point.
	 */
	double[] courseDist, courseAscent;

	@Override
	public void onCreate() {
		super.onCreate();
		gpsFile = new File(getFilesDir(), "gps/current_track.gps");
		tracksDir = new File(getFilesDir(), "Tracks");
		elevation = new ElevationModel(new File(getFilesDir(), "srtm3"), null, null);
		antRadio = new AntRadio(this);
		// Uses the same preferences file that sendLive and onLocationChanged read.
		live = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE).getBoolean("live_tracking", false);
		// a recording that was going on when the service ended goes on
		recording = gpsFile.exists() && TrackFile.readName(gpsFile) != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts the sticky service; the state is then left
		// as it is.
		String cmd = intent == null ? null : intent.getStringExtra("cmd");
		String arg = intent == null ? null : intent.getStringExtra("arg");
		if (cmd == null) return START_STICKY;
		try {
			switch (cmd) {
				case "connect": connect(); break;
				case "start":
					// A second start during a recording is ignored, so the running file is not
					// overwritten.
					if (recording) break;
					// The start time, formatted as year-month-day_hour-minute-second, becomes the
					// track's name in the header.
					TrackFile.writeHeader(gpsFile, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()), gpsAvailable);
					recording = true;
					paused = false;
					// With no last written location, the first one after start passes the
					// minimum-distance test.
					lastRecorded = null;
					laps = 0;
					break;
				// For the same reason, the first location after resume is written whatever its
				// distance.
				case "pause": paused = true; lastRecorded = null; break;
				case "resume":
					// the first fix after the pause starts a new segment, in the file as on the screen
					if (recording && paused) TrackFile.appendSegment(gpsFile);
					paused = false;
					break;
				case "stop":
					if (!recording) break;
					recording = false;
					tracksDir.mkdirs();
					// The name is read before the rename, while the file is still at gpsFile; the
					// next start writes a new header there.
					gpsFile.renameTo(new File(tracksDir, TrackFile.readName(gpsFile) + ".gps"));
					break;
				case "lap": lapPending = true; break;
				case "calibrate":
					// A missing or non-numeric arg throws here and is reported below as a service
					// error.
					calibrationDist = Double.parseDouble(arg);
					// The chained assignment resets all three running values to 0 for a new run.
					calibrationRun = calibrationSum = calibrationCount = 0;
					break;
				case "course": loadCourse(arg); break;
				case "live": live = "on".equals(arg); break;
				case "ant_scan": antScan(arg); break;
				case "ant_stop": antMessage(arg, "stopped", "", null); break;
				case "ant_connect": antConnect(arg, intent.getStringExtra("extra")); break;
				case "ant_disconnect":
					antConnected.remove(arg);
					antMessage(arg, "disconnected", "", intent.getStringExtra("extra"));
					break;
				case "ant_calibrate":
					antMessage("power", "calibration", antRadio.calibrate(antConnected.get("power")), intent.getStringExtra("extra"));
					break;
				case "ant_auto_zero":
					// the state changes when the meter answers ok
					String answer = antRadio.autoZero(antConnected.get("power"));
					// The message names the state being asked for, read before autoZero flips.
					antMessage("power", autoZero ? "auto_zero_off" : "auto_zero_on", answer, intent.getStringExtra("extra"));
					if (answer.equals("ok")) autoZero = !autoZero;
					break;
				case "ant_update":
					// Iterates over a copy, because antConnect writes back into antConnected.
					for (Map.Entry<String, String> sensor : new HashMap<>(antConnected).entrySet())
						antConnect(sensor.getKey(), sensor.getValue());
					break;
			}
		} catch (Exception e) {
			// A failing command becomes an error message instead of stopping the service.
			deviceMessage("service", "error", cmd + ": " + e);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	void connect() {
		if (connected) return;
		connected = true;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Asks for at most one update per second, with no minimum movement, delivered on the
			// main looper.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			deviceMessage("gps", "unavailable", "permission");
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		// On a device without a pressure sensor, pressure stays 0, so no barometric extras are
		// sent.
		if (barometer != null) sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) locationManager.removeUpdates(this);
		if (sensorManager != null) sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * A course to follow (a file in the track format), or none for null.
	 */
	void loadCourse(String path) throws Exception {
		// null clears the course; onLocationChanged ignores a course with fewer than two points.
		course = path == null ? new ArrayList<>() : TrackFile.readPoints(new File(path));
		courseDist = new double[course.size()];
		courseAscent = new double[course.size()];
		// Example: three points 100 m apart at 10, 20 and 15 m give courseDist 0, 100, 200 and
		// courseAscent 0, 10, 10, because descents add nothing.
		for (int i = 1; i < course.size(); i++) {
			courseDist[i] = courseDist[i - 1] + course.get(i - 1).distanceTo(course.get(i));
			courseAscent[i] = courseAscent[i - 1] + Math.max(0, course.get(i).getAltitude() - course.get(i - 1).getAltitude());
		}
	}

	/**
	 * Scans for the sensors of a type (hrate, power, cadence) with the ANT+ radio.
	 */
	void antScan(String type) {
		// Without the ANT+ radio installed, the scan ends at once with a reason the screen can
		// show.
		if (!antRadio.isInstalled()) {
			antMessage(type, "stopped", "DEPENDENCY_NOT_INSTALLED", null);
			return;
		}
		antMessage(type, "scanning", "", null);
		// A "scanning" message comes first, then one "device" message for each id found.
		for (String id : antRadio.scan(type)) antMessage(type, "device", "", id);
	}

	void antConnect(String type, String id) {
		// A sensor out of range is reported as disconnected and is not added to antConnected.
		if (!antRadio.inRange(type, id)) {
			antMessage(type, "disconnected", "", id);
			return;
		}
		antConnected.put(type, id);
		antMessage(type, "connected", "TRACKING", id);
		antMessage(type, "battery", antRadio.battery(type, id), id);
	}

	void antMessage(String type, String msg, String value, String id) {
		Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
		intent.setPackage(getPackageName());
		intent.putExtra("device", type);
		intent.putExtra("msg", msg);
		intent.putExtra("val", value);
		// The id travels as an int, so a non-numeric id throws here.
		if (id != null) intent.putExtra("id", Integer.parseInt(id));
		sendBroadcast(intent);
	}

	/**
	 * The connected sensor's reading of a type, or -1 without one.
	 */
	float antValue(String type) {
		String id = antConnected.get(type);
		// -1 is the no-value marker that onLocationChanged tests with >= 0.
		return id == null ? -1 : antRadio.value(type, id);
	}

	/**
	 * Live tracking: the point goes to the app's server for the logged-in user.
	 */
	void sendLive(final Location l) {
		final SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		final String user = prefs.getString("user_name", "");
		// Nothing is sent without a stored user name.
		if (user.isEmpty()) return;
		// A new thread per point keeps network work off the main looper; errors come back as
		// device messages.
		new MyThread() {
			public void run() {
				try {
					// The point is written to a temporary file because sendFile sends files; the
					// file is deleted after sending.
					File point = File.createTempFile("live", ".txt", getCacheDir());
					TrackFile.appendPoint(point, l);
					ServerClient client = new ServerClient(DataService.this, null, 0);
					client.setHost(prefs.getString("server_host", ""));
					client.setPort(9667);
					client.setAppName("sTracks");
					client.setUser(user);
					if (!client.sendFile("live", point)) deviceMessage("service", "error", "live: " + client.getError());
					point.delete();
				} catch (Exception e) {
					deviceMessage("service", "error", "live: " + e);
				}
			}
		}.start();
	}

	void deviceMessage(String device, String msg, String value) {
		Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
		intent.setPackage(getPackageName());
		intent.putExtra("device", device);
		intent.putExtra("msg", msg);
		intent.putExtra("val", value);
		sendBroadcast(intent);
	}

	@Override
	public void onLocationChanged(Location l) {
		// The first location after startup, or after the provider was disabled, announces that GPS
		// is available.
		if (!gpsAvailable) {
			gpsAvailable = true;
			deviceMessage("gps", "available", "");
		}
		SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		Intent trackpoint = new Intent("STRACKS_UPDATE_TRACKPOINT");
		trackpoint.setPackage(getPackageName());
		trackpoint.putExtra("time", l.getTime());
		trackpoint.putExtra("lat", l.getLatitude());
		trackpoint.putExtra("lon", l.getLongitude());
		trackpoint.putExtra("alt", l.getAltitude());
		trackpoint.putExtra("spd", l.getSpeed());
		trackpoint.putExtra("acc", l.hasAccuracy() ? l.getAccuracy() : 0f);
		// Altitude and speed are also sent under these second names.
		trackpoint.putExtra("gps_alt", l.getAltitude());
		trackpoint.putExtra("speed", l.getSpeed());
		trackpoint.putExtra("heading", l.getBearing());

		// Reference altitude for calibration: the GPS altitude, replaced by SRTM3 when a height is
		// known there.
		double reference = l.getAltitude();
		if (prefs.getBoolean("use_srtm3", true)) {
			double h = elevation.getElevation(l.getLatitude(), l.getLongitude());
			if (h > ElevationModel.UNKNOWN) {
				trackpoint.putExtra("srtm3_alt", h);
				// How far the GPS altitude lies above the SRTM3 height.
				trackpoint.putExtra("srtm3_dist", l.getAltitude() - h);
				reference = h;
			}
		}
		if (pressure > 0 && prefs.getBoolean("use_barometer", true)) {
			// Altitude from pressure at standard sea-level pressure, before the stored offset is
			// added.
			double raw = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
			// Calibration runs first, and baro is computed afterwards with an offset it may just
			// have changed, so a finished calibration shows in this same update.
			calibrate(l, reference, raw + baroOffset);
			double baro = raw + baroOffset;
			trackpoint.putExtra("baro_alt", baro);
			trackpoint.putExtra("prs", pressure);
			// Sea-level pressure by the barometric formula: 900 hPa at 1000 m gives 900 / 0.887 ≈
			// 1015 hPa.
			trackpoint.putExtra("prsnn", (float) (pressure / Math.pow(1 - baro / 44330.0, 5.255)));
		}
		if (prefs.contains("home_latitude")) {
			Location home = new Location("home");
			// Home is stored as floats, so this distance has float precision.
			home.setLatitude(prefs.getFloat("home_latitude", 0));
			home.setLongitude(prefs.getFloat("home_longitude", 0));
			trackpoint.putExtra("home_dist", (double) l.distanceTo(home));
		}
		if (course.size() > 1) {
			// Searches every course point on each update; on a tie, the earlier point is kept.
			int closest = 0;
			for (int i = 1; i < course.size(); i++)
				if (l.distanceTo(course.get(i)) < l.distanceTo(course.get(closest))) closest = i;
			trackpoint.putExtra("crs_lat", course.get(closest).getLatitude());
			trackpoint.putExtra("crs_lon", course.get(closest).getLongitude());
			trackpoint.putExtra("crs_dst", courseDist[closest]);
			trackpoint.putExtra("crs_asc", courseAscent[closest]);
			trackpoint.putExtra("crs_closest_dst", (double) l.distanceTo(course.get(closest)));
		}
		if (lapPending) {
			lapPending = false;
			// Laps count from 1 after each start, because start resets laps.
			trackpoint.putExtra("lap", ++laps);
		}
		trackpoint.putExtra("cali", calibrationSerial);
		// Each value is read twice, once for the test and once to send.
		if (antValue("hrate") >= 0) trackpoint.putExtra("hrt", (int) antValue("hrate"));
		if (antValue("power") >= 0) trackpoint.putExtra("pwr", (int) antValue("power"));
		if (antValue("cadence") >= 0) trackpoint.putExtra("cad", antValue("cadence"));

		// the file holds the fixes that the screen's track holds (its accuracy filter and least
		// distance between points)
		float accuracy = l.hasAccuracy() ? l.getAccuracy() : 0f, accuracyFilter = prefs.getFloat("accuracy_filter", 30f);
		// A filter of 0 or less turns it off; point_min_dist defaults to 5 m.
		if (recording && !paused && (accuracyFilter <= 0 || accuracy <= accuracyFilter)
				&& (lastRecorded == null || lastRecorded.distanceTo(l) >= prefs.getFloat("point_min_dist", 5f))) {
			lastRecorded = l;
			try {
				TrackFile.appendPoint(gpsFile, l);
				// Only written points go live, so the server gets the same points as the file.
				if (live) sendLive(l);
			} catch (Exception e) {
				deviceMessage("service", "error", e.toString());
			}
		}
		// Set after calibrate, which measures the distance from the previous location.
		last = l;
		// Broadcast for every location, whether recorded or not.
		sendBroadcast(trackpoint);
	}

	/**
	 * Altitude calibration: over calibrationDist metres of movement the barometric altitude's
	 * offset to the reference (SRTM3, else GPS) is averaged, then applied; the serial tells it.
	 */
	void calibrate(Location l, double reference, double baro) {
		// Does nothing unless a "calibrate" command started a run.
		if (calibrationDist < 0) return;
		calibrationSum += reference - baro;
		calibrationCount++;
		// Example: with calibrationDist 500 and 100 m between updates, the fifth update ends the
		// run and the mean of its five differences is added.
		if (last != null) calibrationRun += last.distanceTo(l);
		if (calibrationRun >= calibrationDist) {
			// The mean is added rather than assigned, because baro already includes the old
			// offset.
			baroOffset += calibrationSum / calibrationCount;
			calibrationDist = -1;
			// The serial goes out with every update as "cali", so receivers can see that a
			// calibration finished.
			calibrationSerial++;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Cleared so the next location announces availability again.
		gpsAvailable = false;
		deviceMessage("gps", "unavailable", provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a pressure sensor, values[0] is in hPa.
		pressure = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
