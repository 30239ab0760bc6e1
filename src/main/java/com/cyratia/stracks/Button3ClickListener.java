/*
 * Sends clicks on screen button 3 to performAction with slot 3; while the screen is locked, the
 * click does nothing.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Runs the action assigned to button 3 (slot 3), unless the screen is locked.
 */
class Button3ClickListener implements View.OnClickListener {
	final sTracksInit outer;

	Button3ClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		if (!outer.screenLocked) outer.performAction(3);
	}
}
