/*
 * Stores the values the seek bars set live, then turns keep-screen-on back on.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * OK of the display dialog: the seek bars set the values, so they are stored and the backlight
 * timeout is applied.
 */
class DisplayConfigOkListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;

	DisplayConfigOkListener( sTracksConfig _config )
	{
		config = _config;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// Storing before the dialog closes lets DisplayConfigDismissListener, which compares the
		// prefs file with the current values, keep them.
		config.savePreferences( true );
		// the backlight timeout takes effect at once
		config.keepScreenOn( true );
	}
}
