/*
 * A ListView of folder entries is refilled by show whenever the folder changes. The tap listener
 * maps a chosen entry back to a folder and calls show again, and current remembers which folder
 * the list shows.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses the folder given as extra file_path: its subfolders (shown with a trailing "/") and
 * files. A subfolder opens on a tap; ".." goes back up, as far as the start folder.
 */
public class FilePickerActivity extends Activity {
	File root;
	File current;
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new File(getIntent().getStringExtra("file_path"));

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String entry = adapter.getItem(position);
				// Taps on plain files do nothing; only ".." and names ending in "/" navigate.
				if (entry.equals("..")) show(current.getParentFile());
				else if (entry.endsWith("/")) show(new File(current, entry.substring(0, entry.length() - 1)));
			}
		});
		setContentView(list);
		show(root);
	}

	void show(File folder) {
		current = folder;
		setTitle(folder.getPath());
		adapter.clear();
		// ".." is left out in the start folder, which keeps browsing from climbing above it.
		if (!folder.equals(root)) adapter.add("..");
		File[] files = folder.listFiles();
		// An unreadable folder yields null and leaves the list empty apart from "..".
		if (files == null) return;
		// Sorted by path, then listed in two passes so that all subfolders come before the files.
		Arrays.sort(files);
		for (File f : files) if (f.isDirectory()) adapter.add(f.getName() + "/");
		for (File f : files) if (!f.isDirectory()) adapter.add(f.getName());
	}
}
