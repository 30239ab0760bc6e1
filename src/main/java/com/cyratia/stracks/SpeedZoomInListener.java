/*
 * Forwards each click to outer's speed chart as zoomIn; the chart decides the new scale.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the speed chart in.
 */
class SpeedZoomInListener implements View.OnClickListener {
	final sTracksInit outer;

	SpeedZoomInListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.speedChart.zoomIn();
	}
}
