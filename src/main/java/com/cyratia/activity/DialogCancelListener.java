/*
 * Button listener that cancels the dialog it belongs to, which also fires any cancel listener set
 * on that dialog.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final WayPointMapActivity activity;

	DialogCancelListener(WayPointMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
