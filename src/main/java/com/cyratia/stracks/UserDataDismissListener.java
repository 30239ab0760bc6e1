/*
 * Whenever the user data dialog closes, whether by OK, by Cancel or any other way,
 * config.updateViews redraws the screens so they show the values config now holds.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import dialog.DialogBuilder;

/**
 * Closing the user data dialog: the data pages show the values anew.
 */
class UserDataDismissListener implements DialogInterface.OnDismissListener {
	final sTracksConfig config;
	final DialogBuilder builder;

	UserDataDismissListener(sTracksConfig config, DialogBuilder builder) {
		this.config = config;
		this.builder = builder;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		config.updateViews();
	}
}
