/*
 * Reuses HeartrateScanListener's scan handling for the cadence sensor by overriding its hooks to
 * return the cadence state, device list and connected id, and to refresh the third sensor row.
 */
package com.cyratia.stracks;

import android.widget.TextView;

import java.util.List;
import java.util.Timer;

/**
 * The cadence sensor's button in the ANT+ dialog (see HeartrateScanListener).
 */
class CadenceScanListener extends HeartrateScanListener
{
	CadenceScanListener( sTracksInit outer, Timer timer, TextView status )
	{
		super( outer, timer, status );
	}

	String type() { return "cadence"; }

	int state() { return outer.cadenceState; }

	List<String> devices() { return outer.cadenceDevices; }

	String connectedId() { return outer.cadenceConnectedId; }

	void refreshRow() { outer.updateSensor3View(); }
}
