/*
 * On OK of the ANT+ dialog, outer's sensorView is cleared so the sensor rows are no longer
 * updated.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * OK of the ANT+ dialog: the sensor rows are no longer shown.
 */
class SensorDialogOkListener implements DialogInterface.OnClickListener
{
	final sTracksInit outer;

	SensorDialogOkListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		outer.sensorView = null;
	}
}
