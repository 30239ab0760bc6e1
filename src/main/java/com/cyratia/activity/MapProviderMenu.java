/*
 * An IconMenu whose click handler uses the chosen item id directly as an index into
 * MyMapView.tileSourceNames, so ids must run from 0 to that array's length minus one.
 */
package com.cyratia.activity;

import android.view.View;

import com.cyratia.share.maps.MyMapView;

import dialog.IconMenu;

/**
 * The waypoint map's provider menu: item ids index MyMapView.tileSourceNames, and choosing one
 * switches the map to that tile source.
 */
class MapProviderMenu extends IconMenu {
	final WayPointMapActivity activity;

	MapProviderMenu(View.OnClickListener menuButtonListener, WayPointMapActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onItemClick(int itemId) {
		activity.mapView.setTileSource(MyMapView.tileSourceNames[itemId]);
	}
}
