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
import java.util.List;

import elevation.ElevationModel;

/**
 * The data service: takes the fixes of the GPS and the pressure sensor, records the track into
 * the gps resume file, and reports each fix to the main screen as STRACKS_UPDATE_TRACKPOINT (and
 * the GPS's state as a device message). Commands come as SERVICE_COMMAND intents (see
 * sTracksDialog.sendServiceCommand).
 */
public class DataService extends Service implements LocationListener, SensorEventListener {
	LocationManager locationManager;
	SensorManager sensorManager;
	boolean connected = false, gpsAvailable = false;
	File gpsFile, tracksDir;
	ElevationModel elevation;

	boolean recording = false, paused = false, lapPending = false;
	int laps = 0;
	float pressure = 0;
	double baroOffset = 0;
	int calibrationSerial = 0;
	double calibrationDist = -1, calibrationRun, calibrationSum;
	int calibrationCount;
	Location last;

	List<Location> course = new ArrayList<>();
	double[] courseDist, courseAscent;

	@Override
	public void onCreate() {
		super.onCreate();
		gpsFile = new File(getFilesDir(), "gps/current_track.gps");
		tracksDir = new File(getFilesDir(), "Tracks");
		elevation = new ElevationModel(new File(getFilesDir(), "srtm3"), null, null);
		// a recording that was going on when the service ended goes on
		recording = gpsFile.exists() && TrackFile.readName(gpsFile) != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String cmd = intent == null ? null : intent.getStringExtra("cmd");
		String arg = intent == null ? null : intent.getStringExtra("arg");
		if (cmd == null) return START_STICKY;
		try {
			switch (cmd) {
				case "connect": connect(); break;
				case "start":
					if (recording) break;
					TrackFile.writeHeader(gpsFile, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()), gpsAvailable);
					recording = true;
					paused = false;
					laps = 0;
					break;
				case "pause": paused = true; break;
				case "resume": paused = false; break;
				case "stop":
					if (!recording) break;
					recording = false;
					tracksDir.mkdirs();
					gpsFile.renameTo(new File(tracksDir, TrackFile.readName(gpsFile) + ".gps"));
					break;
				case "lap": lapPending = true; break;
				case "calibrate":
					calibrationDist = Double.parseDouble(arg);
					calibrationRun = calibrationSum = calibrationCount = 0;
					break;
				case "course": loadCourse(arg); break;
			}
		} catch (Exception e) {
			deviceMessage("service", "error", cmd + ": " + e);
		}
		return START_STICKY;
	}

	void connect() {
		if (connected) return;
		connected = true;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			deviceMessage("gps", "unavailable", "permission");
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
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
		course = path == null ? new ArrayList<>() : TrackFile.readPoints(new File(path));
		courseDist = new double[course.size()];
		courseAscent = new double[course.size()];
		for (int i = 1; i < course.size(); i++) {
			courseDist[i] = courseDist[i - 1] + course.get(i - 1).distanceTo(course.get(i));
			courseAscent[i] = courseAscent[i - 1] + Math.max(0, course.get(i).getAltitude() - course.get(i - 1).getAltitude());
		}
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
		if (!gpsAvailable) {
			gpsAvailable = true;
			deviceMessage("gps", "available", "");
		}
		SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", 0);
		Intent t = new Intent("STRACKS_UPDATE_TRACKPOINT");
		t.setPackage(getPackageName());
		t.putExtra("time", l.getTime());
		t.putExtra("lat", l.getLatitude());
		t.putExtra("lon", l.getLongitude());
		t.putExtra("alt", l.getAltitude());
		t.putExtra("spd", l.getSpeed());
		t.putExtra("acc", l.hasAccuracy() ? l.getAccuracy() : 0f);
		t.putExtra("gps_alt", l.getAltitude());
		t.putExtra("speed", l.getSpeed());
		t.putExtra("heading", l.getBearing());

		double reference = l.getAltitude();
		if (prefs.getBoolean("use_srtm3", true)) {
			double h = elevation.getElevation(l.getLatitude(), l.getLongitude());
			if (h > ElevationModel.UNKNOWN) {
				t.putExtra("srtm3_alt", h);
				t.putExtra("srtm3_dist", l.getAltitude() - h);
				reference = h;
			}
		}
		if (pressure > 0 && prefs.getBoolean("use_barometer", true)) {
			double raw = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
			calibrate(l, reference, raw + baroOffset);
			double baro = raw + baroOffset;
			t.putExtra("baro_alt", baro);
			t.putExtra("prs", pressure);
			t.putExtra("prsnn", (float) (pressure / Math.pow(1 - baro / 44330.0, 5.255)));
		}
		if (prefs.contains("home_latitude")) {
			Location home = new Location("home");
			home.setLatitude(prefs.getFloat("home_latitude", 0));
			home.setLongitude(prefs.getFloat("home_longitude", 0));
			t.putExtra("home_dist", (double) l.distanceTo(home));
		}
		if (course.size() > 1) {
			int closest = 0;
			for (int i = 1; i < course.size(); i++)
				if (l.distanceTo(course.get(i)) < l.distanceTo(course.get(closest))) closest = i;
			t.putExtra("crs_lat", course.get(closest).getLatitude());
			t.putExtra("crs_lon", course.get(closest).getLongitude());
			t.putExtra("crs_dst", courseDist[closest]);
			t.putExtra("crs_asc", courseAscent[closest]);
			t.putExtra("crs_closest_dst", (double) l.distanceTo(course.get(closest)));
		}
		if (lapPending) {
			lapPending = false;
			t.putExtra("lap", ++laps);
		}
		t.putExtra("cali", calibrationSerial);

		if (recording && !paused) {
			try {
				TrackFile.appendPoint(gpsFile, l);
			} catch (Exception e) {
				deviceMessage("service", "error", e.toString());
			}
		}
		last = l;
		sendBroadcast(t);
	}

	/**
	 * Altitude calibration: over calibrationDist metres of movement the barometric altitude's
	 * offset to the reference (SRTM3, else GPS) is averaged, then applied; the serial tells it.
	 */
	void calibrate(Location l, double reference, double baro) {
		if (calibrationDist < 0) return;
		calibrationSum += reference - baro;
		calibrationCount++;
		if (last != null) calibrationRun += last.distanceTo(l);
		if (calibrationRun >= calibrationDist) {
			baroOffset += calibrationSum / calibrationCount;
			calibrationDist = -1;
			calibrationSerial++;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		gpsAvailable = false;
		deviceMessage("gps", "unavailable", provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		pressure = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
