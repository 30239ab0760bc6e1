/*
 * Carries one text from a map thread to the waypoint map activity and, when run, shows it as a
 * short toast.
 */
package com.cyratia.activity;

import android.widget.Toast;

/**
 * Shows a message of the map (posted from its threads) on the main thread.
 */
class MapMessageTask implements Runnable {
	final WayPointMapActivity activity;
	final String text;

	MapMessageTask(WayPointMapActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
