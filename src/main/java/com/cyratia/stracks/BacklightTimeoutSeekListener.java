/*
 * Turns the seek bar's position into config.backlightTimeout and rewrites the label beside it on
 * every move, including moves made by code.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Backlight timeout in whole seconds (0 = off), stored in milliseconds.
 */
class BacklightTimeoutSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView info;

	BacklightTimeoutSeekListener( sTracksConfig _config, TextView _info )
	{
		config = _config;
		info = _info;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Multiplies as a long, so 30 becomes 30000 ms.
		config.backlightTimeout = progress * 1000L;
		// At 0 the label shows the off text instead of "0 sec".
		if (progress == 0)
			info.setText( " " + config.backlightTimeoutLabel + ":  " + config.offLabel );
		else
			info.setText( " " + config.backlightTimeoutLabel + config.format( ":  %d sec", progress ) );
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) { }

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) { }
}
