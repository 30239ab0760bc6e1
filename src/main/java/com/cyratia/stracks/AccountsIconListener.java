/*
 * Forwards a click on the accounts dialog's title icon to sTracksInit.showServerConfig; the
 * listener holds only the two references it was built with.
 */
package com.cyratia.stracks;

import android.view.View;

import dialog.DialogBuilder;

/**
 * The accounts dialog's title icon: opens the server settings.
 */
class AccountsIconListener implements View.OnClickListener
{
	final sTracksInit outer;
	final DialogBuilder dialog;

	AccountsIconListener( sTracksInit outer, DialogBuilder dialog )
	{
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v )
	{
		outer.showServerConfig();
	}
}
