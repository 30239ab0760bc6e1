/*
 * Stores buttonActions through saveButtonActions only when OK is pressed; closing the dialog any
 * other way does not save them here.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * OK of the buttons dialog: the spinners already changed buttonActions, so they are stored.
 */
class ButtonsConfigOkListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;

	ButtonsConfigOkListener( sTracksConfig _config )
	{
		config = _config;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		config.saveButtonActions();
	}
}
