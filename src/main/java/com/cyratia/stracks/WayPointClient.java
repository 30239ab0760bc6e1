package com.cyratia.stracks;

import android.content.Context;

/**
 * The waypoint server that the waypoint list syncs with.
 */
class WayPointClient
{
	final Context context;
	String server;

	WayPointClient( Context context, String server )
	{
		this.context = context;
		this.server = server;
	}

	void setServer( String server )
	{
		this.server = server;
	}

	String getServer()
	{
		return server;
	}
}
