/*
 * Each click moves the rain radar one state on: a playing animation stops, a shown radar is
 * hidden, and otherwise the animation starts. The checks run in that order, so a playing animation
 * is stopped first, never hidden at once.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Starts the rain radar animation, stops it while it plays, and goes back to the plain map
 * when the radar shows and does not play.
 */
class RainButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	RainButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (outer.mapView.radarAnimationRunning()) outer.mapView.stopRadarAnimation();
		else if (outer.mapView.getShowRadar()) outer.mapView.setShowRadar(false);
		else outer.mapView.startRadarAnimation();
	}
}
