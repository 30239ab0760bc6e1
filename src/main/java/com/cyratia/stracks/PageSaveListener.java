/*
 * On OK, copies the check boxes into viewVisible in order. It then redraws the pager if one exists
 * and saves the preferences.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * OK of the data pages dialog: stores which pages are shown and updates the pager.
 */
class PageSaveListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final CheckBox[] boxes;

	PageSaveListener(sTracksConfig config, CheckBox[] boxes) {
		this.config = config;
		this.boxes = boxes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Copies only as many flags as both arrays hold. With five boxes and four flags, four
		// flags are set and the fifth box is ignored.
		for (int i = 0; i < boxes.length && i < config.viewVisible.length; i++)
			config.viewVisible[i] = boxes[i].isChecked();
		if (config.pager != null) config.showPages();
		config.savePreferences(true);
	}
}
