/*
 * Writes the seek bar's percent into config.brightness, relabels the info text and applies the
 * value to the activity window on every move. applyBrightness is static and reads only config, so
 * it also works without a seek bar.
 */
package com.cyratia.stracks;

import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Screen brightness in percent (0 = the system's), applied to the window at once.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final sTracksConfig config;
	final TextView info;

	BrightnessSeekListener( sTracksConfig _config, TextView _info )
	{
		config = _config;
		info = _info;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		config.brightness = progress;
		if (progress == 0)
			info.setText( " " + config.brightnessLabel + ":  system" );
		else
			info.setText( " " + config.brightnessLabel + config.format( ": %d %% ", progress ) );
		// Applied while dragging, so the level is visible before the dialog closes.
		applyBrightness( config );
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) { }

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) { }

	/**
	 * Gives the activity's window the brightness setting.
	 */
	static void applyBrightness( sTracksConfig config )
	{
		Window window = config.getWindow();
		// Without a window nothing is applied, but the value stays in config.
		if (window == null) return;
		WindowManager.LayoutParams lp = window.getAttributes();
		// Converts percent to the 0 to 1 range the window expects, so 50 becomes 0.5f; the NONE
		// constant hands control back to the system setting.
		lp.screenBrightness = config.brightness == 0
				? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : config.brightness / 100f;
		window.setAttributes( lp );
	}
}
