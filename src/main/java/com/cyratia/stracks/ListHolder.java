/*
 * Maps the clicked list position to a field id through itemIds and assigns it to the cell's row
 * and column.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

import dialog.DialogBuilder;

/**
 * A field chosen in a cell's field menu: the cell shows it from now on, and it is saved.
 */
class ListHolder implements AdapterView.OnItemClickListener {
	final CellTouchListener cellListener;
	final int[] itemIds;
	final DialogBuilder dialog;

	ListHolder(CellTouchListener cellListener, int[] itemIds, DialogBuilder dialog) {
		this.cellListener = cellListener;
		this.itemIds = itemIds;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int field = itemIds[position];
		// A negative id means no field: nothing changes and the menu stays open.
		if (field < 0) return;
		sTracksRoot root = cellListener.root;
		// The choice is stored, saved and drawn before the menu closes. Field 43 also opens the
		// web URL dialog, and then the cell's background reset is posted.
		root.fieldIds[cellListener.row][cellListener.col] = field;
		root.savePreferences(true);
		root.refresh();
		dialog.dismiss();
		if (field == 43) root.showWebUrlDialog();
		root.handler.post(new DispatchRunnable(new ActivityHolder(this)));
	}
}
