/*
 * Holds only these two references, which DispatchRunnable reads after the login thread posts it.
 */
package com.cyratia.stracks;

import dialog.DialogBuilder;

/**
 * A login that succeeded: the listener that ran it and the accounts dialog to close
 * (DispatchRunnable kind 3).
 */
class LoginTask
{
	final LoginClickListener owner;
	final DialogBuilder dialog;

	LoginTask( LoginClickListener owner, DialogBuilder dialog )
	{
		this.owner = owner;
		this.dialog = dialog;
	}
}
