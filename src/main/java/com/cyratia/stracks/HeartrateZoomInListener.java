/*
 * Forwards a click straight to the heartrate chart's zoomIn and keeps no state; outer's chart must
 * already exist.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the heartrate chart in.
 */
class HeartrateZoomInListener implements View.OnClickListener {
	final sTracksInit outer;

	HeartrateZoomInListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.heartrateChart.zoomIn();
	}
}
