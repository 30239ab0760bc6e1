/*
 * Only holds the activity that a ResumeTrackTask belongs to.
 */
package com.cyratia.stracks;

/**
 * DispatchRunnable's task on the main screen: see its kind for ResumeTrackTask.
 */
class ResumeTrackTask {
	final sTracksActivity outer;

	ResumeTrackTask(sTracksActivity outer) {
		this.outer = outer;
	}
}
