/*
 * Sends clicks on screen button 1 to performAction with slot 1; while the screen is locked, the
 * click does nothing.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Runs the action assigned to button 1 (slot 1), unless the screen is locked.
 */
class Button1ClickListener implements View.OnClickListener {
	final sTracksInit outer;

	Button1ClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (!outer.screenLocked) outer.performAction(1);
	}
}
