/*
 * Dims a touched view to half opacity on press and restores full opacity on release or cancel; a
 * move changes nothing.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;


/**
 * Touch feedback on the map's texts and logo: they dim while pressed.
 */
class MapText1TouchListener implements View.OnTouchListener {
	final sTracksInit outer;

	MapText1TouchListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
		// Returning false leaves the event to the view's click handling, such as
		// MapText2ClickListener.
		return false;
	}
}
