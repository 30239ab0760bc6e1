/*
 * Turns the data service's trackpoints and a once-per-second timer into the running track's state.
 * handleLocation filters each fix. While recording it adds up distance, climb, moving time and
 * sensor sums, then passes the fix to addChartPoints and the map overlay. onTimer works out the
 * track time from the clock, starts laps by time and refreshes the display. startTracking zeroes
 * all totals and the charts before the first recorded fix, and newLap records distance, time and
 * moving time so lap values can be taken as differences. The other methods serve menu entries:
 * waypoints, track and course lists, statistics, text files and calibration.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.network.HttpClient;
import com.cyratia.share.system.MyThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.DialogBuilder;

/**
 * The running track: each trackpoint of the data service (handleLocation) and each second
 * (onTimer) update the fields, charts and map; laps; the menu's simpler entries.
 */
public abstract class sTracksTimer extends sTracksConfig {
	/**
	 * Request code sent with the waypoint map activity, so its result can be told apart from other
	 * activity results.
	 */
	static final int WAYPOINT_EDIT = 9005;

	/**
	 * Created on the first initAudio call that has voice output on, and kept after that; speak
	 * also checks voiceOutput.
	 */
	TextToSpeech tts = null;
	boolean voiceOutput = false;
	/**
	 * Track distance in km of the last chart point; -1 makes the first point after clearCharts
	 * always pass the 10 m check.
	 */
	double chartDistance = -1;
	/**
	 * Set before the worker thread starts and cleared by it at the end, so onTimer never starts a
	 * second download while one is running; volatile because the timer thread reads what the
	 * worker writes.
	 */
	volatile boolean webExtraLoading = false;
	/**
	 * Fix time in ms of the previous chart point, 0 before the first, so the first point adds no
	 * zone minutes.
	 */
	long zoneTime = 0;

	/**
	 * A trackpoint: position and the altitudes the service computed (-9999 = none), distance to
	 * home, speed (m/s) and heading.
	 */
	public void handleLocation(Location l, double gpsAlt, double srtm3Alt, double baroAlt, double srtm3Dist,
			double homeDist, float speed, float heading) {
		// A fix less accurate than the filter is dropped before any state changes; a filter of 0
		// or less turns the check off. Example: with a filter of 20 m, a fix with 35 m accuracy is
		// ignored.
		if (l.getAccuracy() > accuracyFilter && accuracyFilter > 0) return;
		currentLocation = l;
		lastKnownLocation = l;
		gpsAvailable = true;
		accuracy = l.getAccuracy();
		this.speed = speed;
		this.heading = heading;
		homeDistance = homeDist;
		// The service reports -9999 for an altitude it does not have; the fix's own altitude then
		// stands in for GPS.
		gpsAltitude = gpsAlt > -9999 ? gpsAlt : l.getAltitude();
		srtm3Altitude = srtm3Alt;
		baroAltitude = baroAlt;
		altitudes[0] = gpsAltitude;
		altitudes[1] = srtm3Alt;
		altitudes[2] = baroAlt;
		// altitudeMode picks GPS (0), SRTM3 (1) or barometer (2); a source with no value falls
		// back to the GPS altitude.
		double newAltitude = altitudes[altitudeMode] > -9999 ? altitudes[altitudeMode] : gpsAltitude;

		// Auto start needs more than 1.5 m/s (5.4 km/h), so standing still with GPS noise does not
		// start a track.
		if (autoStart && !recording && speed > 1.5f) startTracking();
		if (recording && !paused) {
			if (lastTrackLocation != null) {
				double d = lastTrackLocation.distanceTo(l);
				// A fix closer than pointMinDist to the last recorded point is skipped entirely,
				// for charts and map as well. lastTrackLocation stays where it is, so short steps
				// add up until one passes the minimum and is counted whole.
				if (d < pointMinDist) return;
				double climb = newAltitude - altitude;
				// Climb is measured from the last accepted altitude, so small changes add up until
				// they pass the filter. Example: filter 5 m, altitude 100, fixes at 102, 104, 106:
				// at 106 the 6 m climb counts as ascent and 106 becomes the new reference.
				if (Math.abs(climb) >= ascentFilter) {
					if (climb > 0) ascent += climb;
					else descent -= climb;
					altitude = newAltitude;
				}
				// Slope of this segment in percent, e.g. 2 m of climb over 40 m gives 5. The climb
				// is taken against the reference altitude even when the filter did not accept it.
				slope = d > 0 ? 100.0 * climb / d : 0;
				distance += d;
				// a gap longer than the break limit is a break
				long gap = l.getTime() - lastTrackLocation.getTime();
				// The gap between fix times (ms) counts as moving time only above 0.5 m/s and only
				// when it is no longer than breakLimit; a limit of 0 or less counts every gap.
				if (speed > 0.5f && (breakLimit <= 0 || gap <= breakLimit)) movingTime += gap;
			} else {
				altitude = newAltitude;
			}
			lastTrackLocation = l;
			trackPoints++;
			if (speed > maxSpeed) maxSpeed = speed;
			// Sensor values of 0 or less stay out of the sums, so the averages cover only fixes
			// that have a reading.
			if (heartrate > 0) { heartrateSum += heartrate; heartrateCount++; }
			if (power > 0) { powerSum += power; powerCount++; }
			if (cadence > 0) { cadenceSum += (long) cadence; cadenceCount++; if (cadence > cadenceMax) cadenceMax = cadence; }
			if (mapOverlay != null) mapOverlay.addTrackPoint(l);
			// Lap by distance (lapMode 2): lapDistance is in km, the track distance in metres.
			// Example: with lapDistance 5 and a lap that started at 12000 m, the lap ends at the
			// first fix at or past 17000 m.
			if (lapMode == 2 && lapDistance > 0 && distance - lapDistanceStart >= lapDistance * 1000.0) newLap(trackTime);
		} else {
			// While not recording, or while paused, the reference altitude follows the current
			// height, so the next recorded climb starts from here; the overlay only moves the
			// position marker.
			altitude = newAltitude;
			if (mapOverlay != null) mapOverlay.updatePosition(l);
		}
		addChartPoints();
		if (mapView != null && mapMode == 1) mapView.setRotation(heading);
		if (mapView != null && !screenLocked) mapView.setCenter(l);
	}

	/**
	 * The charts get a point per 10 m of track (or per fix while not recording).
	 */
	void addChartPoints() {
		if (altitudeChart == null) return;
		double km = distance / 1000.0;
		// While recording, a point is added only once the track has moved 10 m (0.01 km) since the
		// last one. When not recording, each fix adds a point at the same distance.
		if (recording && km - chartDistance < 0.01) return;
		chartDistance = km;
		for (int i = 0; i < 3; i++) if (altitudes[i] > -9999) altitudeChart.addPoint(i, km, altitudes[i]);
		speedChart.addPoint(0, km, speed * 3.6);
		// Speed in m/s times 3.6 gives km/h; the average divides metres by moving seconds.
		// Example: 5000 m in 1,000,000 ms of moving time is 5 m/s, or 18 km/h.
		if (movingTime > 0) speedChart.addPoint(1, km, distance / (movingTime / 1000.0) * 3.6);
		heartrateChart.addPoint(0, km, heartrate);
		if (heartrateCount > 0) heartrateChart.addPoint(1, km, heartrateSum / (double) heartrateCount);
		powerChart.addPoint(0, km, power);
		if (powerCount > 0) powerChart.addPoint(1, km, powerSum / (double) powerCount);
		// the bar charts count minutes per zone, the time since the last chart point in the current
		// zone: heart rate in 5 % steps of its maximum from 40 %, power in 25 W steps, cadence in
		// 10 rpm steps
		long now = currentLocation.getTime();
		// Minutes since the previous chart point, all given to the current zone; 0 when there was
		// no previous point or the fix time did not move on. Example: 90 s between points adds 1.5
		// minutes.
		float minutes = zoneTime > 0 && now > zoneTime ? (now - zoneTime) / 60000f : 0;
		zoneTime = now;
		// Example: heart rate 150 with a maximum of 190 is 78.9 %; minus 40 gives 38.9, divided by
		// 5 gives 7.8, so bar 7. barChart2Cadence decides whether barChart2 counts cadence or
		// power.
		if (heartrate > 0 && maxHeartRate > 0) addZone(barChart1, (heartrate * 100.0 / maxHeartRate - 40) / 5, minutes);
		if (barChart2Cadence) { if (cadence > 0) addZone(barChart2, cadence / 10.0, minutes); }
		else if (power > 0) addZone(barChart2, power / 25.0, minutes);
	}

	/**
	 * A new track's charts begin empty: the line charts and the zone bars.
	 */
	void clearCharts() {
		// Reset before the null check, so the next track's first chart point and zone minutes
		// start fresh even when there are no charts.
		chartDistance = -1;
		zoneTime = 0;
		if (altitudeChart == null) return;
		for (com.cyratia.share.chart.LineChartView chart : new com.cyratia.share.chart.LineChartView[] { altitudeChart, speedChart, heartrateChart, powerChart }) chart.clear();
		barChart1.clear();
		barChart2.clear();
	}

	void addZone(com.cyratia.share.chart.BarChartView chart, double zone, float minutes) {
		// Truncates the zone to a bar index and clamps it to 0..barCount-1. A heart rate under 40
		// % lands in bar 0, and values above the top bar add to the last one.
		int bar = Math.min(barCount - 1, Math.max(0, (int) zone));
		chart.setValue(bar, chart.getValue(bar) + minutes);
	}

	/**
	 * The Web Extra field's text: what the URL serves, "-" while nothing came.
	 */
	void loadWebExtra(final String url) {
		webExtraLoading = true;
		new MyThread() {
			public void run() {
				try {
					File tmpFile = File.createTempFile("web_extra", ".txt", getCacheDir());
					// The bytes are decoded with the platform's default charset and trimmed; a
					// failed download or any exception leaves "-".
					webExtraText = new HttpClient(url, 5000).getFile(tmpFile) ? new String(Files.readAllBytes(tmpFile.toPath())).trim() : "-";
					tmpFile.delete();
				} catch (Exception e) {
					webExtraText = "-";
				}
				// Cleared on both outcomes, so the next timer tick starts another download: the
				// text is fetched again and again, one request at a time.
				webExtraLoading = false;
			}
		}.start();
	}

	/**
	 * Each second and each trackpoint: the track's time (without pauses), laps by time, and the
	 * display.
	 */
	public void onTimer(long millis) {
		if (!webExtraUrl.isEmpty() && !webExtraLoading) loadWebExtra(webExtraUrl);
		if (recording) {
			// Track time is elapsed realtime since the start minus all pauses, and it stays frozen
			// at pausedSince while paused. Example: started at 1,000,000, now 1,600,000, 60,000
			// paused in total gives 540,000 ms, which is 9 minutes.
			trackTime = (paused ? pausedSince : SystemClock.elapsedRealtime()) - recordStart - pausedTotal;
			// Lap by time (lapMode 1): lapTime is in minutes and trackTime in ms, so lapTime 10
			// ends a lap 600,000 ms after lapStartTime.
			if (lapMode == 1 && lapTime > 0 && trackTime - lapStartTime >= lapTime * 60000L) newLap(trackTime);
		}
		updateDisplay();
	}

	public void newLap(long time) {
		// Lap fields subtract these start values from the current totals. The announcement,
		// modeNames[3] followed by the lap number, is both shown and spoken.
		lapNumber++;
		lapStartTime = time;
		lapDistanceStart = distance;
		lapStartMoving = movingTime;
		String msg = format("%s %d", modeNames[3], lapNumber);
		showToast(msg);
		speak(msg);
	}

	public void startTracking() {
		if (recording) return;
		recording = true;
		paused = false;
		// Every total goes back to zero before the service starts. With lastTrackLocation null,
		// handleLocation uses the next fix only as the reference altitude.
		trackTime = movingTime = lapStartTime = lapStartMoving = pausedTotal = 0;
		recordStart = SystemClock.elapsedRealtime();
		distance = lapDistanceStart = ascent = descent = maxSpeed = 0;
		lapNumber = trackPoints = 0;
		heartrateSum = heartrateCount = powerSum = powerCount = cadenceSum = cadenceCount = 0;
		lastTrackLocation = null;
		clearCharts();
		if (mapOverlay != null) mapOverlay.clear();
		sendServiceCommand("start", null, null);
		updateButtons();
		updateTitle();
	}

	public void initAudio() {
		voiceOutput = preferences().getBoolean("voice_output", false);
		if (voiceOutput && tts == null) tts = new TextToSpeech(this, null);
	}

	void speak(String text) {
		// QUEUE_ADD makes a message wait until the one being spoken has finished; the text also
		// serves as the utterance id.
		if (voiceOutput && tts != null) tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
	}

	public void updateCompass() {
		if (compassDialog instanceof TextView) ((TextView) compassDialog).setText(format("%.0f\u00b0", bearing));
	}

	public void checkAntInstallation() {
		showMessage(noAntMessage);
	}

	public void copyFolder(File from, File to) {
		File[] files = from.listFiles();
		// A missing or unreadable source folder returns before the target folder is created.
		if (files == null) return;
		to.mkdirs();
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyFolder(f, target);
				continue;
			}
			// Subfolders are copied recursively. A file that fails is logged and the rest are
			// still copied; an existing target file is overwritten.
			try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			} catch (Exception e) {
				log("copy " + f + ": " + e);
			}
		}
	}

	/**
	 * Opens the waypoint map at the current (or last known) position; the position that comes
	 * back is stored as waypoint name.
	 */
	public void createWayPoint(String name, boolean isNew) {
		// Falls back to the last known fix when there is no current one; the activity's result
		// comes back under WAYPOINT_EDIT.
		Location at = currentLocation != null ? currentLocation : lastKnownLocation;
		startActivityForResult(WayPointListActivity.mapIntent(this, name, isNew, at, homeLocation, 16, language, userName,
				password, srtm3Dir, mapsDir, demServer), WAYPOINT_EDIT);
	}

	void storeWayPoint(Intent data) {
		Location l;
		String name = data.getStringExtra("waypoint_name");
		try {
			// On failure the toast shows the error, and home, the counter and the preferences stay
			// unchanged.
			l = WayPointListActivity.storeWayPoint(wayPointsDir, data);
		} catch (Exception e) {
			showToast(e.toString());
			return;
		}
		// A waypoint named Home becomes the home location. One with the current default name
		// "Waypoint N" advances the counter so the next default name is unused; other names leave
		// it alone. The preferences are saved in every case.
		if (name.equals("Home")) {
			homeLocation = l;
			if (mapOverlay != null) mapOverlay.setHome(l);
		} else if (name.equals("Waypoint " + wayPointNumber)) {
			wayPointNumber++;
		}
		savePreferences(true);
		if (mapOverlay != null) mapOverlay.updateMarkers();
	}

	public void initContentWebview(DialogBuilder builder, String page) {
		setHelpPage(builder, page);
	}

	public void logFolder(String label, File dir) {
		if (dir == null) {
			log(label + ": null");
			return;
		}
		log(label + ": " + dir.getPath() + (dir.exists() ? "" : " (missing)"));
		if (dir.exists()) {
			StatFs stat = new StatFs(dir.getPath());
			// Free space in MB is the available bytes divided by 1048576, e.g. 524288000 bytes is
			// 500 MB.
			log(format("   free %.0f MB", stat.getAvailableBytes() / 1048576.0));
		}
	}

	public void openUrl(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			showToast(e.toString());
		}
	}

	public void redrawMap() {
		refreshMap();
	}

	/**
	 * A text file in a dialog; with delete the dialog offers to delete it.
	 */
	public void showTextFile(final File file, boolean delete) {
		final String text;
		try {
			// The file is read on the calling thread; only building and showing the dialog is
			// posted to the handler.
			text = new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			showToast(file.getName() + ": " + e.getMessage());
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				DialogBuilder d = new DialogBuilder(sTracksTimer.this, file.getName());
				TextView view = new TextView(sTracksTimer.this);
				view.setText(text);
				view.setTypeface(monoFont);
				int p = dpToPx(8);
				view.setPadding(p, p, p, p);
				ScrollView scroll = new ScrollView(sTracksTimer.this);
				scroll.addView(view);
				d.setView(scroll);
				d.setPositiveButton(okLabel, null);
				if (delete) d.setNegativeButton(resetLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						file.delete();
					}
				});
				d.show();
			}
		});
	}

	/**
	 * The track's totals.
	 */
	public void showTrackStatistics() {
		StringBuilder s = new StringBuilder();
		// Each listed field id gives one line, its name and current value, in this order.
		for (int id : new int[] { 2, 36, 1, 7, 8, 10, 11, 25, 23, 34, 5 })
			s.append(fieldNames[id]).append(":  ").append(fieldValue(id)).append('\n');
		DialogBuilder d = new DialogBuilder(this, statisticsLabel);
		d.setMessage(s.toString());
		d.setPositiveButton(okLabel, null);
		d.show();
	}

	/**
	 * Altitude calibration: the data service calibrates over calibrationDist metres and reports
	 * it with the trackpoints' "cali" serial.
	 */
	public void startCalibration() {
		sendServiceCommand("calibrate", format("%.1f", calibrationDist), null);
		showToast(calibrateLabel + " ...");
	}

	/**
	 * The saved tracks of a folder; choosing one loads it onto the map and the charts.
	 */
	void showTrackList(final File folder, boolean subfolders, String title) {
		final List<String> names = new ArrayList<>();
		// Names are relative paths with "/" between folders, so new File(folder, name) also finds
		// a track in a subfolder.
		listTracks(folder, "", subfolders, names);
		if (names.isEmpty()) {
			showToast(title + ": -");
			return;
		}
		DialogBuilder d = new DialogBuilder(this, title);
		d.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadTrack(new File(folder, names.get(which)));
			}
		});
		d.show();
	}

	void listTracks(File folder, String prefix, boolean subfolders, List<String> names) {
		String[] files = folder.list();
		if (files == null) return;
		// Sorted within each folder, with subfolders listed depth first where their names sort,
		// e.g. a.gps, b/c.gps, d.gps.
		Arrays.sort(files);
		for (String f : files) {
			if (f.endsWith(".gps")) names.add(prefix + f);
			else if (subfolders && new File(folder, f).isDirectory()) listTracks(new File(folder, f), prefix + f + "/", true, names);
		}
	}

	abstract void loadTrack(File file);

	public void showTracks() {
		showTrackList(tracksDir, false, "Tracks");
	}

	/**
	 * All saved tracks of the folder (Tracks/ for null) and its subfolders.
	 */
	public void showArchive(File folder) {
		showTrackList(folder != null ? folder : tracksDir, true, archiveLabel);
	}

	public void showCourseList() {
		final String[] names = coursesDir.list((d, n) -> n.endsWith(".gps"));
		if (names == null || names.length == 0) {
			showToast(courseLabel + ": -");
			return;
		}
		Arrays.sort(names);
		DialogBuilder d = new DialogBuilder(this, courseLabel);
		d.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				followCourse(new File(coursesDir, names[which]));
			}
		});
		d.show();
	}

	/**
	 * The course's line goes on the map, its totals into the course fields, and the service
	 * reports the position on it with each fix.
	 */
	void followCourse(File file) {
		List<Location> points;
		try {
			points = TrackFile.readPoints(file);
		} catch (Exception e) {
			showToast(file.getName() + ": " + e);
			return;
		}
		courseTotalDist = courseTotalAscent = 0;
		for (int i = 1; i < points.size(); i++) {
			courseTotalDist += points.get(i - 1).distanceTo(points.get(i));
			// Ascent counts only rises between points. Example: altitudes 100, 120, 110, 130 give
			// 40 m. The distance is the sum of the segment lengths.
			courseTotalAscent += Math.max(0, points.get(i).getAltitude() - points.get(i - 1).getAltitude());
		}
		mapOverlay.setCourse(points);
		mapOverlay.setShowCourse(showCourse);
		// The service gets the file's path and reports the position on the course with later
		// fixes.
		sendServiceCommand("course", file.getPath(), null);
		refresh();
	}

	public void updateAthleteInfo() {
		if (athleteName == null) return;
		athleteName.setText(stravaAthlete.equals("") ? " - " : stravaAthlete);
	}
}
