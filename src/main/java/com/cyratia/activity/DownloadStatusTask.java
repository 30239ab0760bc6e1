/*
 * Built on a map thread and posted to the main thread, it carries one status text with its colour
 * and target line, and applies them to the waypoint map activity's views when run.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.TextView;

import com.cyratia.share.maps.MyMapView;
import com.cyratia.stracks_full.R;

/**
 * Writes one of the map's status lines (posted from its threads) on the main thread: line 0 is
 * the tile source with the zoom or the count of tiles still loading (textview1), line 1 the tiles'
 * attribution (textview2, or the logo in tile_logo).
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
		if (line == 1) {
			// a "LOGO" attribution shows the tiles' logo in place of the text, as the main screen does
			boolean logo = text.startsWith("LOGO");
			activity.findViewById(R.id.tile_logo).setVisibility(logo ? View.VISIBLE : View.GONE);
			view.setVisibility(logo ? View.GONE : View.VISIBLE);
		}
		// The text is set even when the logo hides the view, so that view keeps the last
		// attribution.
		view.setText(text);
		view.setTextColor(color);
	}
}
