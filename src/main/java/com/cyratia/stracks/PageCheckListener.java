/*
 * Mirrors each page's check box on its label while the dialog is open. Nothing is stored here;
 * PageSaveListener copies the boxes on OK.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * A page's check box: its label is enabled while the page is switched on.
 */
class PageCheckListener implements CompoundButton.OnCheckedChangeListener {
	final sTracksConfig config;
	final TextView label;

	PageCheckListener(sTracksConfig config, TextView label) {
		this.config = config;
		this.label = label;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		label.setEnabled(checked);
	}
}
