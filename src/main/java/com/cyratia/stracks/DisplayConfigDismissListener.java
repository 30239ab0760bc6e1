/*
 * Compares the stored backlight timeout and brightness with the current ones and, when either
 * differs, falls back to the values captured when the dialog opened; the interaction timeout is
 * always reread from the prefs file.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import dialog.DialogBuilder;

/**
 * Closing the display dialog: values that were changed but not stored (back key, touch
 * outside) are restored.
 */
class DisplayConfigDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksConfig config;
	final long savedTimeout;
	final int savedBrightness;
	final DialogBuilder builder;

	DisplayConfigDismissListener( sTracksConfig _config, long _savedTimeout, int _savedBrightness, DialogBuilder _builder )
	{
		config = _config;
		savedTimeout = _savedTimeout;
		savedBrightness = _savedBrightness;
		builder = _builder;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		SharedPreferences prefs = config.getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE );
		// The saved values serve as defaults, so a missing key counts as unchanged. Example:
		// stored brightness 120, slider moved to 200, back key: 120 differs from 200 and 120 comes
		// back; once 200 is stored under "brightness", both match and 200 stays.
		if (prefs.getLong( "backlight_timeout", savedTimeout ) != config.backlightTimeout
				|| prefs.getInt( "brightness", savedBrightness ) != config.brightness)
		{
			config.backlightTimeout = savedTimeout;
			config.brightness = savedBrightness;
			BrightnessSeekListener.applyBrightness( config );
		}
		// A live value from InteractionTimeoutSeekListener survives only when nothing is stored
		// under this key.
		config.interactionTimeout = prefs.getInt( "interaction_timeout", config.interactionTimeout );
	}
}
