package com.cyratia.stracks;

import android.view.View;


/**
 * Starts the rain radar animation, or stops it while it plays.
 */
class RainButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	RainButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (outer.mapView.radarAnimationRunning()) outer.mapView.stopRadarAnimation();
		else outer.mapView.startRadarAnimation();
	}
}
