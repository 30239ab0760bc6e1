/*
 * Zooms the map view out by one step on each click.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the map out.
 */
class ZoomOutButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	ZoomOutButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.mapView.zoomOut();
	}
}
