/*
 * Long presses on button 2 run action slot 7, which every button's long press shares.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * A long press on button 2 runs the action assigned to long clicks.
 */
class Button2LongClickListener implements View.OnLongClickListener {
	final sTracksInit outer;

	Button2LongClickListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!outer.screenLocked) outer.performAction(7);
		// Returning true consumes the press, so no ordinary click follows it.
		return true;
	}
}
