/*
 * Passes a click on the zoom-out control to the activity's altitude chart.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the altitude chart out.
 */
class AltitudeZoomOutListener implements View.OnClickListener {
	final sTracksInit outer;

	AltitudeZoomOutListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.altitudeChart.zoomOut();
	}
}
