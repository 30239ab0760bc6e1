/*
 * Opens the attribution page of whatever the map shows. Radar comes first; otherwise the tile
 * source is picked by the prefix of its name: OSM, GMap or HERE. Any other source does nothing.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * The map's second line (the tiles' attribution) and the provider logo open the provider's page.
 */
class MapText2ClickListener implements View.OnClickListener {
	final sTracksInit outer;

	MapText2ClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		String source = outer.mapView.getTileSource();
		if (outer.mapView.getShowRadar()) outer.openUrl("https://www.rainviewer.com");
		else if (source.startsWith("OSM")) outer.openUrl("https://www.openstreetmap.org/copyright");
		else if (source.startsWith("GMap")) outer.openUrl("https://www.google.com/intl/en/help/terms_maps/");
		else if (source.startsWith("HERE")) outer.openUrl("https://legal.here.com/");
	}
}
