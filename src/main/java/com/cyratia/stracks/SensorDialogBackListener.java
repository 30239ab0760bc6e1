/*
 * Handles keys for the ANT+ dialog. The back key closes the dialog and clears outer's sensorView;
 * every other key gets the dialog's default handling.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the ANT+ dialog, which is not cancelable.
 */
class SensorDialogBackListener implements DialogInterface.OnKeyListener
{
	final sTracksInit outer;

	SensorDialogBackListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
	{
		// Returning false passes other keys on to the dialog's default handling.
		if ( keyCode != KeyEvent.KEYCODE_BACK ) return false;
		// Both down and up are consumed, but only the up closes, so one press dismisses once.
		if ( event.getAction() == KeyEvent.ACTION_UP ) {
			dialog.dismiss();
			outer.sensorView = null;
		}
		return true;
	}
}
