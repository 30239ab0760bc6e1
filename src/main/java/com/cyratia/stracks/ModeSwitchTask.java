/*
 * Only holds the activity that a ModeSwitchTask belongs to.
 */
package com.cyratia.stracks;

/**
 * DispatchRunnable's task on the main screen: see its kind for ModeSwitchTask.
 */
class ModeSwitchTask {
	final sTracksActivity outer;

	ModeSwitchTask(sTracksActivity outer) {
		this.outer = outer;
	}
}
