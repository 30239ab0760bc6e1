/*
 * Tries to open the system battery saver settings when its dialog button is pressed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's battery saver settings.
 */
class PowerSaveSettingsListener implements DialogInterface.OnClickListener
{
	final sTracksInit outer;

	PowerSaveSettingsListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		try {
			// Devices with no activity for this intent throw ActivityNotFoundException. The error
			// is logged rather than crashing the app.
			outer.startActivity( new Intent( Settings.ACTION_BATTERY_SAVER_SETTINGS ) );
		} catch ( Exception e ) {
			outer.log( "battery saver settings: " + e );
		}
	}
}
