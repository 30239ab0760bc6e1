/*
 * Couples two check boxes and their seek bars so that at most one lap mode is checked at a time.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Laps by time: checking it unchecks laps by distance; each mode's seek bar and text are
 * enabled only while its box is checked.
 */
class LapTimeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final sTracksConfig config;
	final CheckBox other;
	final SeekBar ownSeek, otherSeek;
	final TextView ownText, otherText;

	LapTimeCheckListener(sTracksConfig config, CheckBox other, SeekBar ownSeek, TextView ownText, SeekBar otherSeek, TextView otherText) {
		this.config = config;
		this.other = other;
		this.ownSeek = ownSeek;
		this.ownText = ownText;
		this.otherSeek = otherSeek;
		this.otherText = otherText;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		ownSeek.setEnabled(checked);
		ownText.setEnabled(checked);
		// Only checking clears the other box; unchecking leaves both unchecked, so laps can be off
		// entirely.
		if (checked) {
			// This fires the other box's listener only if that box was checked. That listener's
			// false branch disables its own controls without touching this box, so there is no
			// loop.
			other.setChecked(false);
			otherSeek.setEnabled(false);
			otherText.setEnabled(false);
		}
	}
}
