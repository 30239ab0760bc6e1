/*
 * When the ANT+ dialog closes by any path, sensorView is cleared. The timer is cancelled,
 * discarding the sensor buttons' pending re-enable tasks and ending its thread.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import java.util.Timer;

/**
 * The ANT+ dialog closed: the sensor rows are no longer shown, and their buttons' timer ends.
 */
class SensorDialogCloseListener implements DialogInterface.OnDismissListener
{
	final sTracksInit outer;
	final Timer timer;

	SensorDialogCloseListener( sTracksInit outer, Timer timer )
	{
		this.outer = outer;
		this.timer = timer;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		outer.sensorView = null;
		timer.cancel();
	}
}
