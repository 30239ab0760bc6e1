/*
 * Reuses HeartrateScanListener's button logic for the power sensor. Each hook returns outer's
 * power type, state, device list and connected id, and refreshRow redraws through
 * updateSensor2View.
 */
package com.cyratia.stracks;

import android.widget.TextView;

import java.util.List;
import java.util.Timer;

/**
 * The power sensor's button in the ANT+ dialog (see HeartrateScanListener).
 */
class PowerScanListener extends HeartrateScanListener
{
	PowerScanListener( sTracksInit outer, Timer timer, TextView status )
	{
		super( outer, timer, status );
	}

	String type() { return "power"; }

	int state() { return outer.powerState; }

	List<String> devices() { return outer.powerDevices; }

	String connectedId() { return outer.powerConnectedId; }

	void refreshRow() { outer.updateSensor2View(); }
}
