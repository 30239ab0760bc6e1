/*
 * Only holds the tap's screen coordinates and the task that saw them; the move itself runs where
 * DispatchRunnable reads them.
 */
package com.cyratia.stracks;

/**
 * A double tap on the map at (x, y): DispatchRunnable moves there one zoom level closer.
 */
class LocationUpdateTask {
	final sTracksLayout.LocationFixTask owner;
	final int x, y;

	LocationUpdateTask(sTracksLayout.LocationFixTask owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
}
