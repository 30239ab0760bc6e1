/*
 * Lists the waypoint files of a folder and keeps their names beside the shown rows. A tap builds
 * the map intent with mapIntent from the waypoint, an optional Home waypoint and the sibling srtm3
 * and maps folders. The map's answer arrives in onActivityResult, which writes it back with
 * storeWayPoint and reloads the list. writeWayPoint and readWayPoint must stay in step, since
 * every stored file passes through both.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The waypoints stored in one folder (extra_file_path). Each is a plain text file NAME.wpt with
 * one line "latitude longitude altitude" (degrees, degrees, metres), written and read by
 * writeWayPoint and readWayPoint. Choosing one opens WayPointMapActivity at it, and the position
 * that comes back is stored in its file and handed on as this list's result.
 */
public class WayPointListActivity extends Activity {
	/**
	 * Request code that tells onActivityResult the answer comes from the map opened by open.
	 */
	static final int EDIT_WAYPOINT = 1;
	static final String EXTENSION = ".wpt";

	File folder;
	String language;
	String user;
	String password;
	String srtm3Url;
	/**
	 * Waypoint names in the same order as the adapter's rows, so a tapped position finds its name.
	 */
	final List<String> names = new ArrayList<>();
	ArrayAdapter<String> adapter;

	public static void writeWayPoint(File folder, String name, Location location) throws IOException {
		// FileWriter without append replaces any earlier file of the same name.
		try (FileWriter out = new FileWriter(new File(folder, name + EXTENSION))) {
			// Locale.US keeps a decimal point on devices whose locale uses a comma, so
			// readWayPoint can parse it; e.g. "47.1234567 8.7654321 512.3".
			out.write(String.format(Locale.US, "%.7f %.7f %.1f\n",
					location.getLatitude(), location.getLongitude(), location.getAltitude()));
		}
	}

	public static Location readWayPoint(File folder, String name) throws IOException {
		// Trimming and splitting on any run of whitespace tolerate extra spaces and the trailing
		// newline; fewer than three numbers throws, which refresh and open catch.
		String[] values = new String(Files.readAllBytes(new File(folder, name + EXTENSION).toPath())).trim().split("\\s+");
		Location location = new Location(name);
		location.setLatitude(Double.parseDouble(values[0]));
		location.setLongitude(Double.parseDouble(values[1]));
		location.setAltitude(Double.parseDouble(values[2]));
		return location;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		folder = new File(intent.getStringExtra("extra_file_path"));
		language = intent.getStringExtra("extra_language");
		user = intent.getStringExtra("extra_user_name");
		password = intent.getStringExtra("extra_password");
		srtm3Url = intent.getStringExtra("extra_srtm3_url");
		setTitle("Deutsch".equals(language) ? "Wegpunkte" : "Waypoints");

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(names.get(position));
			}
		});
		setContentView(list);
		refresh();
	}

	void refresh() {
		names.clear();
		adapter.clear();
		// null when the folder does not exist or cannot be read, which leaves the list empty.
		String[] files = folder.list();
		if (files == null) return;
		Arrays.sort(files);
		for (String file : files) {
			if (!file.endsWith(EXTENSION)) continue;
			// E.g. "Home.wpt" gives the name "Home".
			String name = file.substring(0, file.length() - EXTENSION.length());
			try {
				Location l = readWayPoint(folder, name);
				adapter.add(String.format(Locale.US, "%s\n%.5f / %.5f   %.0f m", name, l.getLatitude(), l.getLongitude(), l.getAltitude()));
				// Added only after its row, and skipped together with it when reading fails, so
				// the two lists stay aligned.
				names.add(name);
			} catch (Exception e) { }
		}
	}

	/**
	 * The waypoint map's intent, as the list and the main screen open it: the waypoint at at (none
	 * for null), the home, the folders and the SRTM3 server for its elevations.
	 */
	public static Intent mapIntent(Context context, String name, boolean isNew, Location at, Location home, int zoom,
			String language, String user, String password, File srtm3Dir, File mapsDir, String srtm3Url) {
		Intent intent = new Intent(context, WayPointMapActivity.class);
		// Without a waypoint the three waypoint extras are absent, not zero.
		if (at != null) {
			intent.putExtra("waypoint_latitude", at.getLatitude());
			intent.putExtra("waypoint_longitude", at.getLongitude());
			intent.putExtra("waypoint_altitude", at.getAltitude());
		}
		if (home != null) {
			intent.putExtra("waypoint_home_latitude", home.getLatitude());
			intent.putExtra("waypoint_home_longitude", home.getLongitude());
			intent.putExtra("waypoint_home_altitude", home.getAltitude());
		}
		intent.putExtra("waypoint_name", name);
		intent.putExtra("waypoint_new", isNew);
		intent.putExtra("waypoint_language", language);
		intent.putExtra("waypoint_user", user);
		intent.putExtra("waypoint_password", password);
		intent.putExtra("waypoint_zoom", zoom);
		intent.putExtra("waypoint_srtm3_path", srtm3Dir.getPath());
		intent.putExtra("waypoint_maps_path", mapsDir.getPath());
		intent.putExtra("waypoint_srtm3_url", srtm3Url);
		return intent;
	}

	/**
	 * Stores the waypoint map's result in its file; returns the stored position.
	 */
	public static Location storeWayPoint(File folder, Intent data) throws IOException {
		Location location = new Location("map");
		// An absent coordinate extra is stored as 0.0.
		location.setLatitude(data.getDoubleExtra("waypoint_latitude", 0.0));
		location.setLongitude(data.getDoubleExtra("waypoint_longitude", 0.0));
		location.setAltitude(data.getDoubleExtra("waypoint_altitude", 0.0));
		writeWayPoint(folder, data.getStringExtra("waypoint_name"), location);
		return location;
	}

	void open(String name) {
		Intent intent;
		try {
			// Home is optional; a missing Home.wpt passes null and the map gets no home extras.
			Location home = new File(folder, "Home" + EXTENSION).exists() ? readWayPoint(folder, "Home") : null;
			// Opens at zoom 15, with the srtm3 and maps folders taken as siblings of the waypoint
			// folder.
			intent = mapIntent(this, name, false, readWayPoint(folder, name), home, 15, language, user, password,
					new File(folder.getParentFile(), "srtm3"), new File(folder.getParentFile(), "maps"), srtm3Url);
		} catch (Exception e) {
			// A waypoint file that cannot be read is reported and nothing opens.
			Toast.makeText(this, name + ": " + e, Toast.LENGTH_LONG).show();
			return;
		}
		startActivityForResult(intent, EDIT_WAYPOINT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map or another request leaves the file untouched.
		if (requestCode != EDIT_WAYPOINT || resultCode != RESULT_OK) return;
		try {
			storeWayPoint(folder, data);
			// the screen that opened the list learns of the edit
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		// Reloaded in both outcomes so the list shows what is on disk.
		refresh();
	}
}
