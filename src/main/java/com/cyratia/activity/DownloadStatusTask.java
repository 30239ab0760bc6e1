package com.cyratia.activity;

import android.widget.TextView;

import com.cyratia.share.maps.MyMapView;

/**
 * Writes one of the map's status lines (posted from its threads) on the main thread: line 0 is
 * the tile source with the zoom or the count of tiles still loading (textview1), line 1 the tiles'
 * attribution (textview2).
 */
class DownloadStatusTask implements Runnable {
	final MyMapView map;
	final int color;
	final String text;
	final int line;

	DownloadStatusTask(MyMapView map, int color, String text, int line) {
		this.map = map;
		this.color = color;
		this.text = text;
		this.line = line;
	}

	@Override
	public void run() {
		WayPointMapActivity activity = (WayPointMapActivity) map.getContext();
		TextView view = (line == 0) ? activity.infoLine : activity.coordinateLine;
		view.setText(text);
		view.setTextColor(color);
	}
}
