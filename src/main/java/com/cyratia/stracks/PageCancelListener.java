/*
 * When the data pages dialog closes by any path, the pager is redrawn. Nothing happens if no pager
 * exists yet.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closing the data pages dialog: the pager shows the pages as the stored flags say.
 */
class PageCancelListener implements DialogInterface.OnDismissListener {
	final sTracksConfig config;

	PageCancelListener(sTracksConfig config) {
		this.config = config;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (config.pager != null) config.showPages();
	}
}
