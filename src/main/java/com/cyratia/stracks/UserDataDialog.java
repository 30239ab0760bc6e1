/*
 * Builds the user data dialog from a layout with edit fields for birth date, weight, height,
 * maximum heart rate and heart-rate limit, each filled from sTracksConfig. Nothing is written back
 * here. The OK listener gets the date format, all five edit fields and the builder, and the cancel
 * and dismiss listeners get the config and the builder.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

import java.text.SimpleDateFormat;

class UserDataDialog extends sTracksConfig.ActionItem {
	final sTracksConfig config;

	UserDataDialog(sTracksConfig config, String name) {
		config.super(name);
		this.config = config;
	}
	
	@Override
	public void execute() {
		DialogBuilder builder = new DialogBuilder(config, config.userDataLabel);
		builder.setAnimationStyle(R.style.animation_slide_in_out_right);
		config.setHelpPage(builder, "user_data.html");
		View layoutView = builder.setLayout(R.layout.dialog_config_user_data);

		// The same format object goes to the save listener, so it works with the dd.MM.yyyy
		// pattern shown here.
		final SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy");

		TextView bday_text = (TextView) layoutView.findViewById(R.id.birth_text);
		bday_text.setTextSize(19.0f);
		bday_text.setText(config.birthDateLabel);

		final EditText bday_edit = (EditText) layoutView.findViewById(R.id.birth_edit);
		bday_edit.setTextSize(19.0f);

		// DateFormat.format treats the Long as milliseconds since the epoch and renders it in the
		// default time zone, so 0 gives 01.01.1970 in UTC.
		String str = simpledateformat.format(Long.valueOf(config.birthDate));

		bday_edit.setText(str);

		TextView weight_text = (TextView) layoutView.findViewById(R.id.weight_text);
		weight_text.setTextSize(19.0f);
		weight_text.setText(config.weightLabel);

		final EditText weight_edit = (EditText) layoutView.findViewById(R.id.weight_edit);
		weight_edit.setTextSize(19.0f);
		// Weight and height use a one-decimal pattern, while both heart-rate values use an integer
		// one.
		weight_edit.setText(config.format("%.1f", Float.valueOf(config.weight)));

		TextView height_text = (TextView) layoutView.findViewById(R.id.height_text);
		height_text.setTextSize(19.0f);
		height_text.setText(config.heightLabel);

		final EditText height_edit = (EditText) layoutView.findViewById(R.id.height_edit);
		height_edit.setTextSize(19.0f);
		height_edit.setText(config.format("%.1f", Float.valueOf(config.height)));

		TextView pulseMax_text = (TextView) layoutView.findViewById(R.id.hr_max_text);
		pulseMax_text.setTextSize(19.0f);
		pulseMax_text.setText(config.maxHeartRateLabel);

		final EditText pulseMax_edit = (EditText) layoutView.findViewById(R.id.hr_max_edit);
		pulseMax_edit.setTextSize(19.0f);
		pulseMax_edit.setText(config.format("%d", Integer.valueOf(config.maxHeartRate)));

		TextView pulseLimit_text = (TextView) layoutView.findViewById(R.id.hr_limit_text);
		pulseLimit_text.setTextSize(19.0f);
		pulseLimit_text.setText(config.heartRateLimitLabel);

		final EditText pulseLimit_edit = (EditText) layoutView.findViewById(R.id.hr_limit_edit);
		pulseLimit_edit.setTextSize(19.0f);
		pulseLimit_edit.setText(config.format("%d", Integer.valueOf(config.heartRateLimit)));

		builder.setPositiveButton(config.okLabel, new UserDataSaveListener(config, simpledateformat, bday_edit, height_edit, weight_edit, pulseMax_edit, pulseLimit_edit, builder));
		builder.setNegativeButton(config.cancelLabel, new UserDataCancelListener(config, builder));
		builder.setOnDismissListener(new UserDataDismissListener(config, builder));

		builder.show();
	}
}
