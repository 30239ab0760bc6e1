/*
 * Animates the map to the stored home location; without one, it only shows a toast with a dash in
 * place of the home.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Centres the map on home.
 */
class HomeButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	HomeButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (outer.homeLocation != null) outer.mapView.animateTo(outer.homeLocation);
		else outer.showToast("Home: -");
	}
}
