/*
 * Defers dialog.show to whoever runs it, such as a handler post, so the dialog opens on the UI
 * thread.
 */
package com.cyratia.stracks;

import dialog.DialogBuilder;

/**
 * Shows a dialog on the UI thread.
 */
class ShowDialogRunnable implements Runnable
{
	final sTracksInit outer;
	final DialogBuilder dialog;

	ShowDialogRunnable( sTracksInit outer, DialogBuilder dialog )
	{
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		dialog.show();
	}
}
