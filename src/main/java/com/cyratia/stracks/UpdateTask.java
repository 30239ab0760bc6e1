/*
 * Waits two seconds on its own thread, then has the updater start the update for remoteVersion.
 * The boolean argument is passed through exactly as given.
 */
package com.cyratia.stracks;

import com.cyratia.share.system.MyThread;

/**
 * Installs the update once the ANT+ radio had time to stop.
 */
class UpdateTask extends MyThread
{
	final sTracksInit outer;
	final float remoteVersion;

	UpdateTask( sTracksInit outer, float remoteVersion )
	{
		this.outer = outer;
		this.remoteVersion = remoteVersion;
	}

	@Override
	public void run()
	{
		sleep( 2000 );
		outer.updater.startUpdate( true, remoteVersion );
	}
}
