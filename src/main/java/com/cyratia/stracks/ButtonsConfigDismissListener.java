/*
 * Refreshes the screen buttons through updateButtons whenever the buttons dialog closes, whether
 * by OK, cancel or back.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closing the buttons dialog: the screen buttons show their actions.
 */
class ButtonsConfigDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksConfig config;

	ButtonsConfigDismissListener( sTracksConfig _config )
	{
		config = _config;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		config.updateButtons();
	}
}
