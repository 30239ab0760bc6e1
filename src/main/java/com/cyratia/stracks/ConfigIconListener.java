/*
 * Forwards a click on the settings menu's title icon to sTracksInit.showExpertConfig.
 */
package com.cyratia.stracks;

import android.view.View;

import dialog.DialogBuilder;

/**
 * The icon in the settings menu's title opens the expert settings.
 */
class ConfigIconListener implements View.OnClickListener
{
	final sTracksInit activity;
	final DialogBuilder menu;

	ConfigIconListener( sTracksInit _activity, DialogBuilder _menu )
	{
		activity = _activity;
		menu = _menu;
	}

	@Override
	public void onClick( View v )
	{
		activity.showExpertConfig();
	}
}
