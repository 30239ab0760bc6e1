/*
 * Builds the recording settings dialog from a layout. It holds an auto-start checkbox and two lap
 * options, by time in minutes and by distance in km, each made of a checkbox, a seek bar and a
 * value label. config.lapMode picks the option: 1 for time, 2 for distance, and any other value
 * leaves both unchecked with their controls disabled. OK passes the checkboxes and seek bars to a
 * RecordingSaveListener, and dismissal goes to a RecordingCancelListener.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

class RecordingDialog extends sTracksConfig.ActionItem {
	final sTracksConfig config;

	RecordingDialog(sTracksConfig config, String name) {
		config.super(name);
		this.config = config;
	}
	
	@Override
	public void execute() {
		DialogBuilder builder = new DialogBuilder(config);
		builder.setAnimationStyle(R.style.animation_slide_in_out_right);
		builder.setTitle(config.recordingLabel);
		config.setHelpPage(builder, "recording.html");
		View layout_view = builder.setLayout(R.layout.dialog_config_recording);

		TextView auto_rec_title = (TextView) layout_view.findViewById(R.id.auto_rec_title);
		auto_rec_title.setText("Auto-Start");
		// In touch mode a view can take focus only when it is focusable in touch mode, so this
		// flag lets the request below succeed.
		auto_rec_title.setFocusableInTouchMode(true);
		auto_rec_title.requestFocus();

		TextView auto_rec_text = (TextView) layout_view.findViewById(R.id.auto_rec_text);
		auto_rec_text.setText(config.autoStartText);

		CheckBox auto_rec_setting = builder.findCheckBox(R.id.auto_rec_check);
		auto_rec_setting.setText("");
		auto_rec_setting.setChecked(this.config.autoStart);

		TextView auto_lap_title = (TextView) layout_view.findViewById(R.id.auto_lap_title);
		auto_lap_title.setText("Auto-Laps");
		auto_lap_title.requestFocus();

		TextView lap_time_textview = (TextView) layout_view.findViewById(R.id.lap_time_textview);
		lap_time_textview.setText(this.config.format("%3d", Integer.valueOf(this.config.lapTime)));
		lap_time_textview.setEnabled(this.config.lapMode == 1);

		TextView lap_dist_textview = (TextView) layout_view.findViewById(R.id.lap_dist_textview);
		lap_dist_textview.setText(this.config.format("%3d", Integer.valueOf(this.config.lapDistance)));
		lap_dist_textview.setEnabled(this.config.lapMode == 2);

		SeekBar lap_time_seekbar = (SeekBar) layout_view.findViewById(R.id.lap_time_seekbar);
		lap_time_seekbar.setEnabled(this.config.lapMode == 1);
		// Time laps run from 0 to 120 minutes and distance laps from 0 to 50 km. A SeekBar clamps
		// a stored value above its maximum when it is set as progress.
		lap_time_seekbar.setMax(120);
		lap_time_seekbar.setProgress(this.config.lapTime);
		lap_time_seekbar.setOnSeekBarChangeListener(new LapTimeSeekListener(config, lap_time_textview));

		SeekBar lap_dist_seekbar = (SeekBar) layout_view.findViewById(R.id.lap_dist_seekbar);
		lap_dist_seekbar.setEnabled(this.config.lapMode == 2);
		lap_dist_seekbar.setMax(50);
		lap_dist_seekbar.setProgress(this.config.lapDistance);
		lap_dist_seekbar.setOnSeekBarChangeListener(new LapDistSeekListener(config, lap_dist_textview));

		CheckBox lap_time_setting = builder.findCheckBox(R.id.lap_time_check);
		lap_time_setting.setText(new StringBuilder("   ").append(this.config.durationLabel).append(" (min)").toString());
		lap_time_setting.setChecked(this.config.lapMode == 1);

		CheckBox lap_dist_setting = builder.findCheckBox(R.id.lap_dist_check);
		lap_dist_setting.setText(new StringBuilder("   ").append(this.config.distanceLabel).append(" (km)").toString());
		lap_dist_setting.setChecked(this.config.lapMode == 2);

		// Both listeners receive the same controls in mirrored order: first the opposite checkbox,
		// then their own seek bar and label, then the other option's pair.
		lap_time_setting.setOnCheckedChangeListener(new LapTimeCheckListener(config, lap_dist_setting, lap_time_seekbar, lap_time_textview, lap_dist_seekbar, lap_dist_textview));
		lap_dist_setting.setOnCheckedChangeListener(new LapDistCheckListener(config, lap_time_setting, lap_dist_seekbar, lap_dist_textview, lap_time_seekbar, lap_time_textview));

		builder.setOnDismissListener(new RecordingCancelListener(config));
		// The save listener is given the widgets themselves rather than their current values.
		builder.setPositiveButton(config.okLabel, new RecordingSaveListener(config, auto_rec_setting, lap_time_setting, lap_dist_setting, lap_time_seekbar, lap_dist_seekbar));
		builder.setNegativeButton(config.cancelLabel, null);
		builder.show();
	}
}
