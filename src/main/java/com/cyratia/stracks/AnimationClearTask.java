/*
 * Holds only the main activity, so a dispatcher can act on it later.
 */
package com.cyratia.stracks;

/**
 * DispatchRunnable's task on the main screen: see its kind for AnimationClearTask.
 */
class AnimationClearTask {
	final sTracksActivity outer;

	AnimationClearTask(sTracksActivity outer) {
		this.outer = outer;
	}
}
