/*
 * Sets sTracksInit.configDialog to null on any dismissal, so code that tests that field sees that
 * no menu is open.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closing the settings menu: no settings menu is open any more.
 */
class ConfigDialogDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksInit activity;

	ConfigDialogDismissListener( sTracksInit _activity )
	{
		activity = _activity;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		activity.configDialog = null;
	}
}
