/*
 * Forwards a click straight to the heartrate chart's zoomOut and keeps no state; outer's chart
 * must already exist.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the heartrate chart out.
 */
class HeartrateZoomOutListener implements View.OnClickListener {
	final sTracksInit outer;

	HeartrateZoomOutListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.heartrateChart.zoomOut();
	}
}
