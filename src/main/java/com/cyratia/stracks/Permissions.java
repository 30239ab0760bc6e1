/*
 * Tells whether the app holds a given runtime permission, using the check that fits the device's
 * API level.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permissions of the app.
 */
class Permissions
{
	final Context context;

	Permissions( Context context )
	{
		this.context = context;
	}

	boolean isGranted( String permission )
	{
		// From API level M on, checkSelfPermission is used. Older levels ask checkPermission for
		// this process's own pid and uid, which gives the same answer for the app.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			return context.checkSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
		return context.checkPermission( permission, Process.myPid(), Process.myUid() ) == PackageManager.PERMISSION_GRANTED;
	}
}
