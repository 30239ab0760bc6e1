package com.cyratia.stracks;

import android.location.Location;
import android.view.View;


/**
 * Zooms the map to the track, or to the position and home when there is no track.
 */
class ZoomFitButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	ZoomFitButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		Location a = outer.currentLocation != null ? outer.currentLocation : outer.lastKnownLocation;
		Location b = outer.homeLocation != null ? outer.homeLocation : a;
		double[] box = outer.mapOverlay.getTrackBounds();
		if (box != null) outer.mapView.zoomToFit(box[0], box[1], box[2], box[3]);
		else if (a != null) outer.mapView.zoomToFit(Math.min(a.getLatitude(), b.getLatitude()), Math.min(a.getLongitude(), b.getLongitude()),
				Math.max(a.getLatitude(), b.getLatitude()), Math.max(a.getLongitude(), b.getLongitude()));
	}
}
