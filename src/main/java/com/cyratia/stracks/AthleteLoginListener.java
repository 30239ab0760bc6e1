/*
 * Forwards a click on the sign-in control to sTracksInit.authorizeStrava.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Signs in at Strava and shows the athlete.
 */
class AthleteLoginListener implements View.OnClickListener
{
	final sTracksInit outer;

	AthleteLoginListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( View v )
	{
		outer.authorizeStrava();
	}
}
