/*
 * Reads a track's segments on a worker thread, then replays every point on the main thread through
 * handleLocation, so the map, charts and totals are rebuilt as if the track had just been
 * recorded. A read failure is logged and leaves an empty segment list, so the replay still runs
 * and clears the old track. While replaying, trackLoading is set and recording is held on.
 * Afterwards recording is set to resume or its earlier value, and the map is refreshed through
 * MapRefreshTask.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dialog.DialogBuilder;

/**
 * Loads a track file (TrackFile) onto the map, the charts and the fields, showing its progress
 * in KiB; a resumed track goes on recording.
 */
class TrackLoadTask extends Thread {
	final sTracksActivity outer;
	final File trackFile;
	final String name;
	/**
	 * When true, recording stays on after the load even if it was off before.
	 */
	final boolean resume;
	/**
	 * The file actually read, and the only file this class opens.
	 */
	final File gpsFile;
	final ProgressBar progressBar;
	final TextView progressValue;
	/**
	 * The progress bar's end value, set once reading finishes; loadTrack passes the file size in
	 * KiB.
	 */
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
		List<List<Location>> read = new ArrayList<>();
		try {
			// On a read failure read stays the empty list made above, so the replay still runs and
			// simply shows no points.
			read = TrackFile.readSegments(gpsFile);
		} catch (Exception e) {
			outer.log("track load: " + e);
		}
		progressBar.setProgress(maxKiB);
		final List<List<Location>> segments = read;
		// Everything that touches the activity's track state is posted to the main thread through
		// handler.
		outer.handler.post(new Runnable() {
			public void run() {
				outer.trackLoading = true;
				// Remembered so that loading a track while recording does not end the recording.
				boolean wasRecording = outer.recording;
				outer.recording = true;
				outer.paused = false;
				outer.startTime = System.currentTimeMillis();
				// Totals start from zero so that afterwards they hold only the loaded points.
				outer.distance = outer.ascent = outer.descent = outer.maxSpeed = 0;
				outer.trackTime = outer.movingTime = outer.trackPoints = 0;
				outer.heartrateSum = outer.heartrateCount = outer.powerSum = outer.powerCount = 0;
				outer.mapOverlay.clear();
				outer.clearCharts();
				int count = 0;
				for (List<Location> points : segments) {
					// a segment starts afresh, as the first fix after a pause does
					outer.lastTrackLocation = null;
					Location previous = null;
					for (Location l : points) {
						// each point's speed from its time and distance since the point before
						long dt = previous == null ? 0 : l.getTime() - previous.getTime();
						// Speed in m/s from metres and milliseconds. For example, 20 m in 5000 ms
						// gives 20 * 1000 / 5000 = 4. The first point, or one with the same
						// timestamp as the point before, gets 0.
						float speed = dt > 0 ? previous.distanceTo(l) * 1000f / dt : 0f;
						outer.handleLocation(l, l.getAltitude(), -9999, -9999, -9999, -9999, speed, 0f);
						previous = l;
					}
					// Only each segment's own span counts, so time between segments is left out.
					// Spans of 30 and 20 minutes give 50 minutes however far apart they lie.
					if (points.size() > 1) outer.trackTime += points.get(points.size() - 1).getTime() - points.get(0).getTime();
					count += points.size();
				}
				// Back-dates recordStart so that the elapsed time since it equals the loaded track
				// time; pauses before the load are not carried over.
				outer.recordStart = android.os.SystemClock.elapsedRealtime() - outer.trackTime;
				outer.pausedTotal = 0;
				outer.recording = resume || wasRecording;
				outer.trackLoading = false;
				outer.updateButtons();
				outer.updateTitle();
				progressValue.setText(outer.format("%s h   %.0f m", outer.time(outer.trackTime), outer.distance));
				outer.log("track loaded: " + name + ", " + count + " points");
				// Runs synchronously on the main thread, after the totals and labels above are
				// final.
				new DispatchRunnable(new MapRefreshTask(outer, dialog)).run();
			}
		});
	}
}
