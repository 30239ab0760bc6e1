/*
 * Reacts to a change of any zoom level's box by running DispatchRunnable with itself. The same
 * path also fills the summary before the dialog shows.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * A zoom level's box in the tile download dialog changed: DispatchRunnable recounts the
 * selected tiles.
 */
class TileCheckTask implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The dialog whose boxes and summary the recount uses.
	 */
	final TileSelectionTask task;

	TileCheckTask(TileSelectionTask task) {
		this.task = task;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		new DispatchRunnable(this).run();
	}
}
