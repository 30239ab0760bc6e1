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
 * "time latitude longitude altitude" (ms, degrees, degrees, metres).
 */
class TrackFile {

	static void writeHeader(File file, String name, boolean gpsEnabled) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file, false)) {
			out.write(name + "\n" + (gpsEnabled ? "gps:enabled" : "gps:disabled") + "\n");
		}
	}

	static void appendPoint(File file, Location l) throws IOException {
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(String.format(Locale.US, "%d %.7f %.7f %.1f\n", l.getTime(), l.getLatitude(), l.getLongitude(), l.getAltitude()));
		}
	}

	static String readName(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			return in.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	static List<Location> readPoints(File file) throws IOException {
		List<Location> points = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			in.readLine();
			in.readLine();
			String line;
			while ((line = in.readLine()) != null) {
				String[] v = line.trim().split("\\s+");
				if (v.length < 4) continue;
				Location l = new Location("gps");
				l.setTime(Long.parseLong(v[0]));
				l.setLatitude(Double.parseDouble(v[1]));
				l.setLongitude(Double.parseDouble(v[2]));
				l.setAltitude(Double.parseDouble(v[3]));
				points.add(l);
			}
		}
		return points;
	}
}
