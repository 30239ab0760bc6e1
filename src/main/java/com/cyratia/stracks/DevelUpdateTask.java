/*
 * Runs on its own thread, so the wait before the update blocks neither the caller nor the UI.
 */
package com.cyratia.stracks;

import com.cyratia.share.system.MyThread;

/**
 * Installs the developer build once the ANT+ radio had time to stop.
 */
class DevelUpdateTask extends MyThread
{
	final sTracksInit outer;

	DevelUpdateTask( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		// The pause blocks only this thread, and the update call always follows it.
		sleep( 2000 );
		outer.updater.startUpdate( true, -1.0f );
	}
}
