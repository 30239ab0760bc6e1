/*
 * Sets the flag in outer, saves it, and sends the service the "live" command with "on" or "off";
 * the flag is saved before the service is told.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * Live tracking on or off: saved, and passed on to the data service, which sends the points.
 */
class LiveTrackingListener implements CompoundButton.OnCheckedChangeListener
{
	final sTracksInit outer;

	LiveTrackingListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onCheckedChanged( CompoundButton button, boolean checked )
	{
		outer.liveTracking = checked;
		outer.savePreferences( true );
		outer.sendServiceCommand( "live", checked ? "on" : "off", null );
	}
}
