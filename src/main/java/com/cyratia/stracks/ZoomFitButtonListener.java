/*
 * Fits the map to the loaded track's bounds when there is one. With no track, it fits the box
 * spanned by the current position and home. Each of these falls back to the last known fix or to
 * the position.
 */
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
		// The live fix is preferred; lastKnownLocation covers the time before the first fix.
		Location position = outer.currentLocation != null ? outer.currentLocation : outer.lastKnownLocation;
		// With no home set the box shrinks to the single position point.
		Location home = outer.homeLocation != null ? outer.homeLocation : position;
		double[] box = outer.mapOverlay.getTrackBounds();
		// With no track bounds and no position at all, the click does nothing. The fallback box is
		// built as minimum latitude, minimum longitude, maximum latitude, maximum longitude.
		if (box != null) outer.mapView.zoomToFit(box[0], box[1], box[2], box[3]);
		else if (position != null) outer.mapView.zoomToFit(Math.min(position.getLatitude(), home.getLatitude()), Math.min(position.getLongitude(), home.getLongitude()),
				Math.max(position.getLatitude(), home.getLatitude()), Math.max(position.getLongitude(), home.getLongitude()));
	}
}
