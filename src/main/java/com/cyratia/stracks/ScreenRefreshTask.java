/*
 * Only holds the activity that a ScreenRefreshTask belongs to.
 */
package com.cyratia.stracks;

/**
 * DispatchRunnable's task on the main screen: see its kind for ScreenRefreshTask.
 */
class ScreenRefreshTask {
	final sTracksActivity outer;

	ScreenRefreshTask(sTracksActivity outer) {
		this.outer = outer;
	}
}
