/*
 * Runs the clicked row's action; every entry in the menu's list must be a
 * sTracksConfig.ActionItem, or the cast throws.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a settings menu row opens that entry's dialog.
 */
class ConfigMenuClickListener implements AdapterView.OnItemClickListener
{
	final sTracksInit activity;

	ConfigMenuClickListener( sTracksInit _activity )
	{
		activity = _activity;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		((sTracksConfig.ActionItem) parent.getItemAtPosition( position )).execute();
	}
}
