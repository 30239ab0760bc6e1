/*
 * Puts back the backlight timeout and brightness captured when the dialog opened, then re-applies
 * the brightness through BrightnessSeekListener, undoing what the seek bars changed live.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Cancel of the display dialog: the values from before the dialog come back.
 */
class DisplayConfigCancelListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;
	final long savedTimeout;
	final int savedBrightness;

	DisplayConfigCancelListener( sTracksConfig _config, long _savedTimeout, int _savedBrightness )
	{
		config = _config;
		savedTimeout = _savedTimeout;
		savedBrightness = _savedBrightness;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		config.backlightTimeout = savedTimeout;
		config.brightness = savedBrightness;
		BrightnessSeekListener.applyBrightness( config );
	}
}
