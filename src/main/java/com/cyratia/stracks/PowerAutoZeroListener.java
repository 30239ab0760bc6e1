/*
 * Sends the auto zero command in place of calibration. Button lock and timer come unchanged from
 * PowerCalibrationListener.
 */
package com.cyratia.stracks;

import java.util.Timer;

/**
 * Switches the connected power meter's auto zero (see PowerCalibrationListener).
 */
class PowerAutoZeroListener extends PowerCalibrationListener
{
	PowerAutoZeroListener( sTracksInit outer, Timer timer )
	{
		super( outer, timer );
	}

	String command() { return "ant_auto_zero"; }
}
