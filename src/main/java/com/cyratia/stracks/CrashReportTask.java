/*
 * Uploads the crash report on its own thread. On failure the report stays in place; on success it
 * is renamed to crashReportCopy. Each outcome is written to the activity log.
 */
package com.cyratia.stracks;

import java.io.File;

import server.ServerClient;

/**
 * Sends the crash report to the app's server; a sent report is kept in the log folder.
 */
class CrashReportTask extends Thread
{
	final sTracksInit outer;
	final ServerClient client;

	CrashReportTask( sTracksInit outer, ServerClient client )
	{
		this.outer = outer;
		this.client = client;
	}

	@Override
	public void run()
	{
		File report = outer.crashReportFile;
		if ( !client.sendFile( "crash", report ) ) {
			outer.log( "crash report not sent: " + client.getError() );
			return;
		}
		// The old copy is deleted first, because File.renameTo can fail when the target already
		// exists.
		outer.crashReportCopy.delete();
		if ( report.renameTo( outer.crashReportCopy ) )
			outer.log( "crash report sent, moved to " + outer.crashReportCopy.getPath() );
		else
			outer.log( "crash report sent, not moved to " + outer.crashReportCopy.getPath() );
	}
}
