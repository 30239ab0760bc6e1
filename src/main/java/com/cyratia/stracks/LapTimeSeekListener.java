/*
 * Shows the bar position only in its text; nothing is written to config here.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lap time seek bar: shows the minutes in its text.
 */
class LapTimeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final sTracksConfig config;
	final TextView text;

	LapTimeSeekListener(sTracksConfig config, TextView text) {
		this.config = config;
		this.text = text;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// %3d pads to three places: 5 shows as "  5", 120 as "120".
		text.setText(config.format("%3d", Integer.valueOf(progress)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
