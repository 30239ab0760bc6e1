/*
 * Zooms the map view in by one step on each click.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the map in.
 */
class ZoomInButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	ZoomInButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.mapView.zoomIn();
	}
}
