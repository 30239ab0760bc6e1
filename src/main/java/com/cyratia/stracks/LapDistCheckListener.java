/*
 * Adds nothing to LapTimeCheckListener; the roles swap only through the arguments, with this box's
 * own seek bar and text being the distance ones.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Laps by distance: the counterpart of LapTimeCheckListener.
 */
class LapDistCheckListener extends LapTimeCheckListener {

	LapDistCheckListener(sTracksConfig config, CheckBox other, SeekBar ownSeek, TextView ownText, SeekBar otherSeek, TextView otherText) {
		super(config, other, ownSeek, ownText, otherSeek, otherText);
	}
}
