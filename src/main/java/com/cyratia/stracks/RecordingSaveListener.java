/*
 * On OK, copies the recording dialog's widgets into the config and saves. Only one lap mode is
 * kept.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * OK of the recording dialog: auto-start and the auto-lap mode (1 time, 2 distance, 0 none).
 */
class RecordingSaveListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final CheckBox autoRec, lapTime, lapDist;
	final SeekBar timeSeek, distSeek;

	RecordingSaveListener(sTracksConfig config, CheckBox autoRec, CheckBox lapTime, CheckBox lapDist, SeekBar timeSeek, SeekBar distSeek) {
		this.config = config;
		this.autoRec = autoRec;
		this.lapTime = lapTime;
		this.lapDist = lapDist;
		this.timeSeek = timeSeek;
		this.distSeek = distSeek;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		config.autoStart = autoRec.isChecked();
		// Time wins when both boxes are checked. Time and distance give 1, only distance gives 2,
		// and neither gives 0.
		config.lapMode = lapTime.isChecked() ? 1 : (lapDist.isChecked() ? 2 : 0);
		// Progress values are stored raw, with no scaling, and are kept even when their lap mode
		// is off.
		config.lapTime = timeSeek.getProgress();
		config.lapDistance = distSeek.getProgress();
		config.savePreferences(true);
	}
}
