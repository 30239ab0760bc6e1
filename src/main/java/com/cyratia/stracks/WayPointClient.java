/*
 * Holds the waypoint server address alongside a Context; setServer replaces it, as onCreate does
 * after preferences are loaded.
 */
package com.cyratia.stracks;

import android.content.Context;

/**
 * The waypoint server's address, as the settings choose it.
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
}
