package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * The ANT+ dialog closed: the sensor rows are no longer shown.
 */
class SensorDialogCloseListener implements DialogInterface.OnDismissListener
{
	final sTracksInit outer;

	SensorDialogCloseListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		outer.sensorView = null;
	}
}
