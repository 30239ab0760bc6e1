/*
 * On dismiss, posts a DispatchRunnable wrapping this holder to the root's handler, so the
 * background reset runs after the dismiss has returned.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import dialog.DialogBuilder;
import task.TaskCallback;

/**
 * The field menu closed: the cell gets its own background back.
 */
class ItemHolder implements DialogInterface.OnDismissListener {
	final CellTouchListener cellListener;
	final DialogBuilder dialog;

	ItemHolder(CellTouchListener cellListener, DialogBuilder dialog) {
		this.cellListener = cellListener;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		// The cast picks the DispatchRunnable constructor that takes a TaskCallback and passes
		// none.
		cellListener.root.handler.post(new DispatchRunnable(new ActivityHolder(this), (TaskCallback) null));
	}
}
