/*
 * Builds on IconMenu. addItem colours each new entry and bolds the one at the selected position. A
 * click sets the map's tile display and data use from the item id.
 */
package com.cyratia.stracks;

import android.graphics.Typeface;
import android.widget.TextView;

import com.cyratia.share.maps.MyMapView;

import dialog.IconMenu;

/**
 * The map's layer menu: item ids 0..n-1 are tile sources, n the offline map (tiles on disk
 * only), n+1 no map (no tiles).
 */
class LayerMenu extends IconMenu {
	final sTracksLayout layout;
	final int providers;
	int selection = -1;

	LayerMenu(MapLayerClickListener listener, sTracksLayout layout, int providers) {
		super(layout);
		this.layout = layout;
		this.providers = providers;
	}

	/**
	 * The item at this position is shown in bold.
	 */
	void setSelection(int position) {
		// Only items added after this call can be bolded; -1 bolds none.
		selection = position;
	}

	void addItem(String label, int icon, int color, int id) {
		addItem(label, icon, id);
		TextView item = (TextView) items.getChildAt(items.getChildCount() - 1);
		item.setTextColor(color);
		if (items.getChildCount() - 1 == selection) item.setTypeface(null, Typeface.BOLD);
	}

	@Override
	public void onItemClick(int id) {
		StracksMapView map = layout.mapView;
		// Example with 3 providers: ids 0 to 2 show tiles, use the data connection and set the
		// tile source; 3 shows tiles without a connection; 4 hides tiles.
		map.setShowTiles(id != providers + 1);
		map.setUseDataConnection(id < providers);
		// layout must be an sTracksDialog here, or the cast throws.
		if (id < providers) ((sTracksDialog) layout).setTileSource(MyMapView.tileSourceNames[id]);
		map.refresh();
	}
}
