/*
 * Reads the user data fields when OK is pressed and stores each one into config only if it parses.
 * It then saves the preferences with a synchronous commit and closes the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

import dialog.DialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * OK of the user data dialog: a field that does not parse keeps the old value.
 */
class UserDataSaveListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final SimpleDateFormat dateFormat;
	final EditText bday, height, weight, hrMax, hrLimit;
	final DialogBuilder builder;

	UserDataSaveListener(sTracksConfig config, SimpleDateFormat dateFormat, EditText bday, EditText height, EditText weight, EditText hrMax, EditText hrLimit, DialogBuilder builder) {
		this.config = config;
		this.dateFormat = dateFormat;
		this.bday = bday;
		this.height = height;
		this.weight = weight;
		this.hrMax = hrMax;
		this.hrLimit = hrLimit;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The trimmed text must match dateFormat; the value stored is the milliseconds from
			// Date.getTime.
			config.birthDate = dateFormat.parse(bday.getText().toString().trim()).getTime();
		} catch (ParseException e) {
			// keeps the old date
		}
		// Accepts a comma as the decimal mark, so "72,5" becomes 72.5; empty text keeps the
		// current value.
		config.height = config.parseFloat(height.getText(), config.height);
		config.weight = config.parseFloat(weight.getText(), config.weight);
		// Whole numbers only: "185.5" or an empty field keeps the current value.
		config.maxHeartRate = config.parseInt(hrMax.getText(), config.maxHeartRate);
		config.heartRateLimit = config.parseInt(hrLimit.getText(), config.heartRateLimit);
		// The values are written before dismissing, so they are saved by the time the dialog
		// closes.
		config.savePreferences(true);
		builder.dismiss();
	}
}
