package com.cyratia.activity;

import android.app.Activity;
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
 * that comes back is stored in its file.
 */
public class WayPointListActivity extends Activity {
	static final int EDIT_WAYPOINT = 1;
	static final String EXTENSION = ".wpt";

	File folder;
	String language;
	String user;
	String password;
	final List<String> names = new ArrayList<>();
	ArrayAdapter<String> adapter;

	public static void writeWayPoint(File folder, String name, Location location) throws IOException {
		try (FileWriter out = new FileWriter(new File(folder, name + EXTENSION))) {
			out.write(String.format(Locale.US, "%.7f %.7f %.1f\n",
					location.getLatitude(), location.getLongitude(), location.getAltitude()));
		}
	}

	public static Location readWayPoint(File folder, String name) throws IOException {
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
		String[] files = folder.list();
		if (files == null) return;
		Arrays.sort(files);
		for (String file : files) {
			if (!file.endsWith(EXTENSION)) continue;
			String name = file.substring(0, file.length() - EXTENSION.length());
			try {
				Location l = readWayPoint(folder, name);
				adapter.add(String.format(Locale.US, "%s\n%.5f / %.5f   %.0f m", name, l.getLatitude(), l.getLongitude(), l.getAltitude()));
				names.add(name);
			} catch (Exception e) { }
		}
	}

	void open(String name) {
		Intent intent = new Intent(this, WayPointMapActivity.class);
		try {
			Location waypoint = readWayPoint(folder, name);
			intent.putExtra("waypoint_latitude", waypoint.getLatitude());
			intent.putExtra("waypoint_longitude", waypoint.getLongitude());
			intent.putExtra("waypoint_altitude", waypoint.getAltitude());
			if (new File(folder, "Home" + EXTENSION).exists()) {
				Location home = readWayPoint(folder, "Home");
				intent.putExtra("waypoint_home_latitude", home.getLatitude());
				intent.putExtra("waypoint_home_longitude", home.getLongitude());
				intent.putExtra("waypoint_home_altitude", home.getAltitude());
			}
		} catch (Exception e) {
			Toast.makeText(this, name + ": " + e, Toast.LENGTH_LONG).show();
			return;
		}
		intent.putExtra("waypoint_name", name);
		intent.putExtra("waypoint_new", false);
		intent.putExtra("waypoint_language", language);
		intent.putExtra("waypoint_user", user);
		intent.putExtra("waypoint_password", password);
		intent.putExtra("waypoint_zoom", 15);
		intent.putExtra("waypoint_srtm3_path", new File(folder.getParentFile(), "srtm3").getPath());
		intent.putExtra("waypoint_maps_path", new File(folder.getParentFile(), "maps").getPath());
		startActivityForResult(intent, EDIT_WAYPOINT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != EDIT_WAYPOINT || resultCode != RESULT_OK) return;
		Location location = new Location("map");
		location.setLatitude(data.getDoubleExtra("waypoint_latitude", 0.0));
		location.setLongitude(data.getDoubleExtra("waypoint_longitude", 0.0));
		location.setAltitude(data.getDoubleExtra("waypoint_altitude", 0.0));
		try {
			writeWayPoint(folder, data.getStringExtra("waypoint_name"), location);
		} catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		refresh();
	}
}
