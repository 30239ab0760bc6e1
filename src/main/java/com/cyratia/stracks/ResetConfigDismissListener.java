/*
 * Whenever the reset dialog closes, the config's views are redrawn. Values changed by OK therefore
 * appear even when other paths dismiss it.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closing the reset dialog: the data pages show the values anew.
 */
class ResetConfigDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksConfig config;

	ResetConfigDismissListener( sTracksConfig _config )
	{
		config = _config;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		config.updateViews();
	}
}
