/*
 * Opens the map-layer menu with one entry per allowed tile source, coloured by the source name's
 * prefix. These are followed by an offline-map entry and a no-map entry, whose ids are the
 * provider count and the count plus one.
 */
package com.cyratia.stracks;

import android.view.View;

import com.cyratia.stracks_full.R;

import com.cyratia.share.maps.MyMapView;

class MapLayerClickListener implements View.OnClickListener {
	final sTracksLayout layout;

	MapLayerClickListener(sTracksLayout root) {
		this.layout = root;
	}

	@Override
	public void onClick(View v) {
		int num_tile_providers = MyMapView.tileSourceNames.length;
		// Outside developer mode, trailing sources are dropped until the last one kept starts with
		// "OSM" (empty user name) or "HERE" (non-empty user name). For example, with sources OSM,
		// HERE, X and an empty user name the count goes from 3 to 1. A matching name must exist,
		// or the index goes below 0.
		if (!layout.developerMode) {
			if (layout.userName.equals("")) {
				while (!MyMapView.tileSourceNames[num_tile_providers - 1].startsWith("OSM")) {
					num_tile_providers--;
				}
			} else {
				while (!MyMapView.tileSourceNames[num_tile_providers - 1].startsWith("HERE")) {
					num_tile_providers--;
				}
			}
		}

		LayerMenu layer_menu = new LayerMenu(this, this.layout, num_tile_providers);
		layer_menu.setAnchor(this.layout.menuAnchor);
		layer_menu.setWidth(this.layout.dpToPx(180.0f));
		layer_menu.setSelection(0);

		for (int i = 0; i < num_tile_providers; i++) {
			String provider_name = MyMapView.tileSourceNames[i];
			if (provider_name.startsWith("OSM")) {
				layer_menu.addItem(provider_name, 0, -16777056, i);
			} else if (provider_name.startsWith("GMap")) {
				layer_menu.addItem(provider_name, 0, -6291456, i);
			} else {
				layer_menu.addItem(provider_name, 0, -16744448, i);
			}
		}

		layer_menu.addItem(new StringBuilder("Offline ").append(this.layout.offlineMapName).toString(), 0, -13619152, num_tile_providers);
		layer_menu.addItem(this.layout.noMapLabel, 0, -13619152, num_tile_providers + 1);

		layer_menu.setAnimationStyle(R.style.animation_slide_in_out_right);
		layer_menu.show(1, -10);
	}
}
