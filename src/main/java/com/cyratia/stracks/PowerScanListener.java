package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The power sensor's button in the ANT+ dialog: scan, stop, connect or disconnect, as the
 * sensor's state asks. The service's answer refreshes the row; the timer gives the button back
 * when no answer comes.
 */
class PowerScanListener implements View.OnClickListener
{
	final sTracksInit outer;
	final Timer timer;
	final TextView status;

	PowerScanListener( sTracksInit outer, Timer timer, TextView status )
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
		switch ( outer.powerState ) {
			case 0:
				outer.sendServiceCommand( "ant_scan", "power", null );
				status.setText( "scanning ..." );
				break;
			case 1:
				if ( outer.powerDevices.isEmpty() ) outer.sendServiceCommand( "ant_stop", "power", null );
				else outer.showDevicePicker( "power", status, outer.powerDevices );
				break;
			case 2:
				outer.sendServiceCommand( "ant_disconnect", "power", outer.powerConnectedId );
				break;
			default:
				return;
		}
		v.setEnabled( false );
		timer.schedule( new TimerTask() {
			public void run() {
				outer.handler.post( new Runnable() {
					public void run() {
						outer.updateSensor2View();
					}
				} );
			}
		}, 3000 );
	}
}
