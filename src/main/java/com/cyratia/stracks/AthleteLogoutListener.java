/*
 * Clears the stored token and athlete name, saves the preferences, and only then refreshes the
 * athlete view so it shows the signed-out state.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Forgets the Strava sign-in.
 */
class AthleteLogoutListener implements View.OnClickListener
{
	final sTracksInit outer;

	AthleteLogoutListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( View v )
	{
		outer.stravaToken = "";
		outer.stravaAthlete = "";
		outer.savePreferences( true );
		outer.updateAthleteInfo();
	}
}
