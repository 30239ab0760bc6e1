/*
 * Steps outer's map mode on each click and switches the orientation listener to match the new
 * mode. Mode 2 also opens a compass dialog and hands its text view to outer as compassDialog. The
 * new mode is then announced by toast and saved.
 */
package com.cyratia.stracks;

import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import dialog.DialogBuilder;

/**
 * Cycles the map mode: 0 north up, 1 heading up, 2 compass (orientation sensor).
 */
class ModeButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	ModeButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		// Wraps around, so modes go 0, 1, 2, 0 and a stored 2 becomes 0.
		outer.mapMode = (outer.mapMode + 1) % 3;
		// Only mode 2 with an orientation sensor listens. Every other case unregisters the
		// listener, including mode 2 on a device without that sensor.
		if (outer.mapMode == 2 && outer.orientationSensor != null)
			outer.sensorManager.registerListener(outer.orientationListener, outer.orientationSensor, SensorManager.SENSOR_DELAY_UI);
		else if (outer.sensorManager != null) outer.sensorManager.unregisterListener(outer.orientationListener);
		// Mode 1 keeps the current rotation; only north up forces it back to 0.
		if (outer.mapMode == 0) outer.mapView.setRotation(0);
		if (outer.mapMode == 2) {
			// the compass dialog shows the bearing that updateCompass feeds it
			DialogBuilder d = new DialogBuilder(outer, "Compass");
			TextView bearing = d.createTextView();
			bearing.setTextSize(40);
			bearing.setGravity(Gravity.CENTER);
			d.setView(bearing);
			d.setOnDismissListener(dialog -> outer.compassDialog = null);
			d.show();
			// Set after show and cleared by the dismiss listener, so compassDialog is non-null
			// only while the dialog is open.
			outer.compassDialog = bearing;
			outer.updateCompass();
		}
		outer.showToast(new String[] { "North Up", "Heading Up", "Compass" }[outer.mapMode]);
		outer.savePreferences(true);
	}
}
