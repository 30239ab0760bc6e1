/*
 * Long presses on button 1 run action slot 7, which every button's long press shares.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * A long press on button 1 runs the action assigned to long clicks.
 */
class Button1LongClickListener implements View.OnLongClickListener {
	final sTracksInit outer;

	Button1LongClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!outer.screenLocked) outer.performAction(7);
		// Returning true consumes the press, so no ordinary click follows it.
		return true;
	}
}
