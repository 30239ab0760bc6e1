/*
 * Sends command() through outer to the connected power meter, then disables the clicked view. A
 * task on the shared timer re-enables the view 3000 ms later. Subclasses change only command().
 */
package com.cyratia.stracks;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the connected power meter for its calibration. The button waits on the timer until the meter
 * had time to answer.
 */
class PowerCalibrationListener implements View.OnClickListener
{
	final sTracksInit outer;
	final Timer timer;

	PowerCalibrationListener( sTracksInit outer, Timer timer )
	{
		this.outer = outer;
		this.timer = timer;
	}

	@Override
	public void onClick( final View v )
	{
		outer.sendServiceCommand( command(), "power", outer.powerConnectedId );
		// Disabled before the timer task is scheduled, so a second click cannot send a command
		// while the meter is answering.
		v.setEnabled( false );
		timer.schedule( new TimerTask() {
			public void run() {
				// The TimerTask runs on the Timer's own thread, so re-enabling is posted to the
				// view instead of done here.
				v.post( new Runnable() {
					public void run() {
						v.setEnabled( true );
					}
				} );
			}
		}, 3000 );
	}

	String command() { return "ant_calibrate"; }
}
