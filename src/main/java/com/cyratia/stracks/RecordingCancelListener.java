/*
 * Whenever the recording dialog closes, by OK or any other path, its buttons are redrawn from the
 * config's current state.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closing the recording dialog: the buttons show the current state.
 */
class RecordingCancelListener implements DialogInterface.OnDismissListener {
	final sTracksConfig config;

	RecordingCancelListener(sTracksConfig config) {
		this.config = config;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		config.updateButtons();
	}
}
