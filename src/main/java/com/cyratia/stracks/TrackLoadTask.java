package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import dialog.DialogBuilder;

/**
 * Loads a track file (line 1 the track's name, line 2 the GPS status, then one point a line:
 * "time latitude longitude altitude") onto the map, the charts and the fields, showing its
 * progress in KiB; a resumed track goes on recording.
 */
class TrackLoadTask extends Thread {
	final sTracksActivity outer;
	final File trackFile;
	final String name;
	final boolean resume;
	final File gpsFile;
	final ProgressBar progressBar;
	final TextView progressValue;
	final int maxKiB;
	final DialogBuilder dialog;

	TrackLoadTask(sTracksActivity outer, File trackFile, String name, boolean resume, File gpsFile,
			ProgressBar progressBar, TextView progressValue, int maxKiB, DialogBuilder dialog) {
		this.outer = outer;
		this.trackFile = trackFile;
		this.name = name;
		this.resume = resume;
		this.gpsFile = gpsFile;
		this.progressBar = progressBar;
		this.progressValue = progressValue;
		this.maxKiB = maxKiB;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		final List<Location> points = new ArrayList<>();
		long bytes = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(gpsFile))) {
			in.readLine();
			in.readLine();
			String line;
			while ((line = in.readLine()) != null) {
				bytes += line.length() + 1;
				String[] v = line.trim().split("\\s+");
				if (v.length < 4) continue;
				Location l = new Location("gps");
				l.setTime(Long.parseLong(v[0]));
				l.setLatitude(Double.parseDouble(v[1]));
				l.setLongitude(Double.parseDouble(v[2]));
				l.setAltitude(Double.parseDouble(v[3]));
				points.add(l);
				progressBar.setProgress((int) (bytes / 1024));
			}
		} catch (Exception e) {
			outer.log("track load: " + e);
		}
		outer.handler.post(new Runnable() {
			public void run() {
				outer.trackLoading = true;
				boolean wasRecording = outer.recording;
				outer.recording = true;
				outer.paused = false;
				outer.startTime = System.currentTimeMillis();
				outer.distance = outer.ascent = outer.descent = outer.maxSpeed = 0;
				outer.trackPoints = 0;
				outer.lastTrackLocation = null;
				outer.mapOverlay.reset();
				for (Location l : points) outer.handleLocation(l, l.getAltitude(), -9999, -9999, -9999, -9999, 0f, 0f);
				if (points.size() > 1) outer.trackTime = points.get(points.size() - 1).getTime() - points.get(0).getTime();
				outer.recording = resume || wasRecording;
				outer.trackLoading = false;
				progressValue.setText(outer.format("%s h   %.0f m", outer.time(outer.trackTime), outer.distance));
				outer.log("track loaded: " + name + ", " + points.size() + " points");
				new DispatchRunnable(new MapRefreshTask(outer, dialog)).run();
			}
		});
	}
}
