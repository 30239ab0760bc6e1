/*
 * Forwards each click to outer's power chart as zoomOut; the chart decides the new scale.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Zooms the power chart out.
 */
class PowerZoomOutListener implements View.OnClickListener {
	final sTracksInit outer;

	PowerZoomOutListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.powerChart.zoomOut();
	}
}
