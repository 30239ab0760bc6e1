/*
 * Sees the raw events the map receives, remembering where and when a finger went down. A quick,
 * short release turns that pixel into a location and animates the map there.
 */
package com.cyratia.activity;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.cyratia.share.maps.MyMapView;

/**
 * The waypoint map's touch hook: a tap (no drag) moves the map's centre, the position that Apply
 * returns, to the tapped point. Everything else is left to the map's own panning.
 */
class WayPointTouchHandler implements View.OnTouchListener {
	/**
	 * A tap must end within 300 ms and less than 10 pixels from the down point; down at (100, 200)
	 * and up at (106, 208) is exactly 10 away and counts as a drag.
	 */
	static final int TAP_MS = 300;
	static final float TAP_SLOP = 10;

	final MyMapView map;
	float downX, downY;
	long downTime;

	WayPointTouchHandler(MyMapView map) {
		this.map = map;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
		} else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - downTime < TAP_MS
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < TAP_SLOP) {
			// Converted now, while the map still shows the position the finger touched.
			final Location tapped = map.fromPixels((int) event.getX(), (int) event.getY());
			// after the map has handled this event
			map.post(new Runnable() {
				public void run() {
					map.animateTo(tapped);
				}
			});
		}
		// Returning false lets the map see every event, so panning keeps working.
		return false;
	}
}
