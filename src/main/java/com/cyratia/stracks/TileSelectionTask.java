/*
 * Builds a scrollable dialog with one check box per zoom level, from the map's current zoom to 18
 * or the map's maximum. Each box shows the tiles still missing at that level. Download runs a
 * background thread that fetches the checked levels in ascending order. That thread then posts a
 * DelayedUiTask with the second dialog, toasts the totals and refreshes the map.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyratia.share.system.MyThread;

import dialog.DialogBuilder;

/**
 * The tile download dialog: a box per zoom level with the count of tiles still missing in the
 * map's window; Download fetches the checked levels while a second dialog shows the progress.
 */
class TileSelectionTask {
	final sTracksConfig outer;
	/**
	 * Indexed by zoom level 0 to 18. Levels below the current zoom stay null, which the download
	 * loop checks.
	 */
	final CheckBox[] boxes = new CheckBox[19];
	final long[] tileSizes = new long[19];
	TextView summary;
	DialogBuilder dialog;
	DialogBuilder builder;

	TileSelectionTask(sTracksConfig outer) {
		this.outer = outer;
	}

	void show() {
		final StracksMapView map = outer.mapView;
		dialog = new DialogBuilder(outer, "Download " + map.getTileSource());
		LinearLayout list = new LinearLayout(outer);
		list.setOrientation(LinearLayout.VERTICAL);
		summary = dialog.createTextView();
		list.addView(summary);
		TileCheckTask check = new TileCheckTask(this);
		for (int z = map.getZoomLevel(); z <= Math.min(18, map.getMaxZoomLevel()); z++) {
			// Missing tiles only, for example 64 tiles in the window with 40 on disk gives 24.
			tileSizes[z] = map.numberOfTiles(z, z) - map.numberOfExistingTiles(z, z);
			boxes[z] = dialog.createCheckBox();
			boxes[z].setText(outer.format("  %2d:  %d", z, tileSizes[z]));
			boxes[z].setOnCheckedChangeListener(check);
			list.addView(boxes[z]);
		}
		// Called once by hand so the summary holds its first count before the dialog appears.
		check.onCheckedChanged(null, false);
		ScrollView scroll = new ScrollView(outer);
		scroll.addView(list);
		dialog.setView(scroll);

		builder = new DialogBuilder(outer, "Download");
		builder.setMessage(map.getTileSource());
		dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Runs on the click's thread before the download thread starts.
				new DispatchRunnable(TileSelectionTask.this).run();
				new MyThread() {
					public void run() {
						// Boxes are read from the worker thread; they are not changed after the
						// dialog closes.
						for (int z = 0; z <= 18; z++) if (boxes[z] != null && boxes[z].isChecked()) map.downloadTiles(z, z);
						outer.handler.post(new DispatchRunnable(new DelayedUiTask(builder)));
						outer.showToast("Download: " + map.numberOfExistingTiles() + " / " + map.numberOfTiles());
						map.refresh();
					}
				}.start();
			}
		});
		dialog.setNegativeButton(outer.cancelLabel, null);
		dialog.show();
	}
}
