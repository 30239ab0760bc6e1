/*
 * When Cancel is pressed, the user data dialog is closed through its builder and nothing is
 * written to config. The stored birth date, height, weight and heart rate values therefore stay as
 * they were.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import dialog.DialogBuilder;

/**
 * Cancel of the user data dialog: closes it, nothing is stored.
 */
class UserDataCancelListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final DialogBuilder builder;

	UserDataCancelListener(sTracksConfig config, DialogBuilder builder) {
		this.config = config;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		builder.dismiss();
	}
}
