/*
 * Writes each seek bar position straight into config.interactionTimeout and shows it, so the value
 * changes before OK; DisplayConfigDismissListener later rereads the stored one.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Interaction timeout in minutes.
 */
class InteractionTimeoutSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView info;

	InteractionTimeoutSeekListener( sTracksConfig _config, TextView _info )
	{
		config = _config;
		info = _info;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		config.interactionTimeout = progress;
		// Example: progress 5 shows " Interaction Timeout: 5 min ".
		info.setText( " Interaction Timeout" + config.format( ": %d min ", progress ) );
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) { }

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) { }
}
