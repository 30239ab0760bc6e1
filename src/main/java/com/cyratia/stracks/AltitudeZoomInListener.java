/*
 * Passes a click on the zoom-in control to the activity's altitude chart.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the altitude chart in.
 */
class AltitudeZoomInListener implements View.OnClickListener {
	final sTracksInit outer;

	AltitudeZoomInListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.altitudeChart.zoomIn();
	}
}
