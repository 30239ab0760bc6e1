/*
 * Chooses the service command from the sensor's state number, disables the button and, after 3000
 * ms, refreshes the sensor's row. The timer task runs on the timer's thread, so it only posts the
 * refresh to the handler instead of touching views itself. The five small methods at the end are
 * the only places that name the heart rate sensor's fields and command type.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The heart rate sensor's button in the ANT+ dialog: scan, stop, connect or disconnect, as the
 * sensor's state asks. The service's answer refreshes the row; the timer gives the button back
 * when no answer comes. The power and cadence buttons are the same for their sensors.
 */
class HeartrateScanListener implements View.OnClickListener
{
	final sTracksInit outer;
	final Timer timer;
	final TextView status;

	HeartrateScanListener( sTracksInit outer, Timer timer, TextView status )
	{
		this.outer = outer;
		this.timer = timer;
		this.status = status;
	}

	@Override
	public void onClick( View v )
	{
		// Without ANT+ available, only the installation check runs and the button stays enabled.
		if ( outer.antAvailable == 0 ) {
			outer.checkAntInstallation();
			return;
		}
		// State 0 starts a scan. State 1 stops it when nothing was found, or else offers the found
		// devices. State 2 disconnects the connected one. Any other state returns without
		// disabling the button or starting the timer.
		switch ( state() ) {
			case 0:
				outer.sendServiceCommand( "ant_scan", type(), null );
				status.setText( "scanning ..." );
				break;
			case 1:
				if ( devices().isEmpty() ) outer.sendServiceCommand( "ant_stop", type(), null );
				else outer.showDevicePicker( type(), status, devices() );
				break;
			case 2:
				outer.sendServiceCommand( "ant_disconnect", type(), connectedId() );
				break;
			default:
				return;
		}
		v.setEnabled( false );
		timer.schedule( new TimerTask() {
			public void run() {
				outer.handler.post( new Runnable() {
					public void run() {
						refreshRow();
					}
				} );
			}
		}, 3000 );
	}

	String type() { return "hrate"; }

	int state() { return outer.heartrateState; }

	List<String> devices() { return outer.heartrateDevices; }

	String connectedId() { return outer.heartrateConnectedId; }

	void refreshRow() { outer.updateSensor1View(); }
}
