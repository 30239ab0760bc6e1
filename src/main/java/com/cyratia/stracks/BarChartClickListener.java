/*
 * Each click flips which kind of zones the second bar chart shows and retitles it to match.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * The second bar chart switches between power and cadence zones.
 */
class BarChartClickListener implements View.OnClickListener {
	final sTracksInit outer;

	BarChartClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.barChart2Cadence = !outer.barChart2Cadence;
		// Cleared so the chart starts empty for the newly chosen kind.
		outer.barChart2.clear();
		outer.barChart2TitleLeft.setText(outer.barChart2Cadence ? outer.cadenceLabel : outer.powerLabel);
	}
}
