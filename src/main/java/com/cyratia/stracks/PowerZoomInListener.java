/*
 * Forwards each click to outer's power chart as zoomIn; the chart decides the new scale.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the power chart in.
 */
class PowerZoomInListener implements View.OnClickListener {
	final sTracksInit outer;

	PowerZoomInListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.powerChart.zoomIn();
	}
}
