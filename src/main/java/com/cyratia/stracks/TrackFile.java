/*
 * Writes and reads track files as plain text. A header holds the name and GPS state, followed by
 * one line per point and a segment marker line before each later segment. writeHeader must come
 * first because it truncates the file; appendPoint and appendSegment then reopen it in append mode
 * for each call. readSegments skips the two header lines and splits the points at the markers;
 * readPoints joins the segments again.
 */
package com.cyratia.stracks;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The one file format of tracks, courses and the gps resume file: line 1 the track's name,
 * line 2 the GPS status ("gps:enabled" or "gps:disabled"), then one point a line:
 * "time latitude longitude altitude" (ms, degrees, degrees, metres). A line "segment" marks
 * where a segment starts (the first fix after a pause).
 */
class TrackFile {
	static final String SEGMENT = "segment";

	static void writeHeader(File file, String name, boolean gpsEnabled) throws IOException {
		// Parent folders are created first so a new track file can be written in a fresh folder.
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file, false)) {
			out.write(name + "\n" + (gpsEnabled ? "gps:enabled" : "gps:disabled") + "\n");
		}
	}

	static void appendPoint(File file, Location l) throws IOException {
		try (FileWriter out = new FileWriter(file, true)) {
			// Locale.US forces '.' as the decimal separator so Double.parseDouble reads it back.
			// Output looks like "1000 48.1234567 11.5000000 520.0", with 7 places for degrees and
			// 1 for metres.
			out.write(String.format(Locale.US, "%d %.7f %.7f %.1f\n", l.getTime(), l.getLatitude(), l.getLongitude(), l.getAltitude()));
		}
	}

	static void appendSegment(File file) throws IOException {
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(SEGMENT + "\n");
		}
	}

	static String readName(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			// Returns the first line, or null for an empty file or when reading fails.
			return in.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	static List<Location> readPoints(File file) throws IOException {
		List<Location> points = new ArrayList<>();
		for (List<Location> segment : readSegments(file)) points.addAll(segment);
		return points;
	}

	static List<List<Location>> readSegments(File file) throws IOException {
		List<List<Location>> segments = new ArrayList<>();
		List<Location> points = new ArrayList<>();
		// The first segment exists from the start, so a file whose first point line is a marker
		// yields an empty leading segment.
		segments.add(points);
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			in.readLine();
			in.readLine();
			String line;
			while ((line = in.readLine()) != null) {
				// The marker line then falls through to the split, gets 1 field and is skipped by
				// the length check below.
				if (line.trim().equals(SEGMENT)) segments.add(points = new ArrayList<>());
				String[] v = line.trim().split("\\s+");
				// Blank lines and lines with fewer than four fields are skipped. Extra fields are
				// ignored, and a non-numeric field throws NumberFormatException to the caller.
				if (v.length < 4) continue;
				Location l = new Location("gps");
				l.setTime(Long.parseLong(v[0]));
				l.setLatitude(Double.parseDouble(v[1]));
				l.setLongitude(Double.parseDouble(v[2]));
				l.setAltitude(Double.parseDouble(v[3]));
				points.add(l);
			}
		}
		return segments;
	}
}
