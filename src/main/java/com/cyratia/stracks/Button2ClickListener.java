/*
 * Sends clicks on screen button 2 to performAction with slot 2; while the screen is locked, the
 * click does nothing.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Runs the action assigned to button 2 (slot 2), unless the screen is locked.
 */
class Button2ClickListener implements View.OnClickListener {
	final sTracksInit outer;

	Button2ClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (!outer.screenLocked) outer.performAction(2);
	}
}
