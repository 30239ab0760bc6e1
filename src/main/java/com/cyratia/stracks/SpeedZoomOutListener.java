/*
 * Forwards each click to outer's speed chart as zoomOut; the chart decides the new scale.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the speed chart out.
 */
class SpeedZoomOutListener implements View.OnClickListener {
	final sTracksInit outer;

	SpeedZoomOutListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.speedChart.zoomOut();
	}
}
