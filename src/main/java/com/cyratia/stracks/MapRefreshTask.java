/*
 * Only carries the root and the progress dialog; the redraw and the closing run where
 * DispatchRunnable reads them.
 */
package com.cyratia.stracks;

import dialog.DialogBuilder;

/**
 * After a track has loaded: redraw the map and the fields, then close the progress dialog.
 */
class MapRefreshTask {
	final sTracksRoot root;
	final DialogBuilder dialog;

	MapRefreshTask(sTracksRoot root, DialogBuilder dialog) {
		this.root = root;
		this.dialog = dialog;
	}
}
