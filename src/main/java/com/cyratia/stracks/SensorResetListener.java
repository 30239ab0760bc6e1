/*
 * Forgets the paired heart rate, power and cadence sensors by emptying their ids. It then saves
 * and clears sensorView.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Reset of the ANT+ dialog: forgets the paired sensors.
 */
class SensorResetListener implements DialogInterface.OnClickListener
{
	final sTracksInit outer;

	SensorResetListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		outer.heartrateSensorId = "";
		outer.powerSensorId = "";
		outer.cadenceSensorId = "";
		outer.savePreferences( true );
		outer.sensorView = null;
	}
}
