/*
 * Forwards a click on the altitude chart's title to sTracksInit.showAltitudeConfig.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * The altitude chart's title button opens the altitude settings.
 */
class ChartTitleClickListener implements View.OnClickListener {
	final sTracksInit outer;

	ChartTitleClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.showAltitudeConfig();
	}
}
