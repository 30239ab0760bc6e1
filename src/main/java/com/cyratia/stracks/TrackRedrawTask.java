/*
 * Holds the main activity for the redraw that refreshMap posts through DispatchRunnable.
 */
package com.cyratia.stracks;

/**
 * DispatchRunnable's task on the main screen: see its kind for TrackRedrawTask.
 */
class TrackRedrawTask {
	final sTracksActivity outer;

	TrackRedrawTask(sTracksActivity outer) {
		this.outer = outer;
	}
}
