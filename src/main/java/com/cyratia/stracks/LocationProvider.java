/*
 * load starts the app whose package name the root activity holds. It does nothing when the context
 * is not an sTracksRoot, the name is null or empty, or the package has no launch activity.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.Intent;

/**
 * An outside app that provides locations, named by the activity's providerName (a package).
 */
class LocationProvider
{
	final Context context;

	LocationProvider( Context context )
	{
		this.context = context;
	}

	/**
	 * Starts the provider app when it is installed.
	 */
	void load()
	{
		if ( !( context instanceof sTracksRoot ) ) return;
		String name = ( (sTracksRoot) context ).providerName;
		if ( name == null || name.equals( "" ) ) return;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage( name );
		if ( launch == null ) return;
		// NEW_TASK lets the launch start from a context that is not an activity and puts the other
		// app in its own task.
		launch.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// A failure to start is logged, not thrown, so the caller goes on.
		try {
			context.startActivity( launch );
		} catch ( Exception e ) {
			( (sTracksRoot) context ).log( "location provider " + name + ": " + e );
		}
	}
}
