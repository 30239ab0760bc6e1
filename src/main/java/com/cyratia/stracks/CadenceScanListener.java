package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The cadence sensor's button in the ANT+ dialog: scan, stop, connect or disconnect, as the
 * sensor's state asks. The service's answer refreshes the row; the timer gives the button back
 * when no answer comes.
 */
class CadenceScanListener implements View.OnClickListener
{
	final sTracksInit outer;
	final Timer timer;
	final TextView status;

	CadenceScanListener( sTracksInit outer, Timer timer, TextView status )
	{
		this.outer = outer;
		this.timer = timer;
		this.status = status;
	}

	@Override
	public void onClick( View v )
	{
		if ( outer.antAvailable == 0 ) {
			outer.checkAntInstallation();
			return;
		}
		switch ( outer.cadenceState ) {
			case 0:
				outer.sendServiceCommand( "ant_scan", "cadence", null );
				status.setText( "scanning ..." );
				break;
			case 1:
				if ( outer.cadenceDevices.isEmpty() ) outer.sendServiceCommand( "ant_stop", "cadence", null );
				else outer.showDevicePicker( "cadence", status, outer.cadenceDevices );
				break;
			case 2:
				outer.sendServiceCommand( "ant_disconnect", "cadence", outer.cadenceConnectedId );
				break;
			default:
				return;
		}
		v.setEnabled( false );
		timer.schedule( new TimerTask() {
			public void run() {
				outer.handler.post( new Runnable() {
					public void run() {
						outer.updateSensor3View();
					}
				} );
			}
		}, 3000 );
	}
}
