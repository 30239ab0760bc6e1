/*
 * Routes the map's status texts, toasts, log lines and progress dialogs to the host screen. Both
 * text lines reach the screen as StatusTextUpdater posts on host's handler: index 0 while
 * statusText exists, index 1 while titleText exists. Touch handling blocks parent interception,
 * swallows all input while the screen is locked, and turns two touches within 300 ms into a
 * LocationUpdateTask at the second point.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.MotionEvent;

import com.cyratia.share.dialog.MyProgressDialog;
import com.cyratia.share.maps.MyMapView;

import java.io.File;

/**
 * The main screen's map: its status lines go to the map page's texts, its messages to toasts
 * and the log; a double tap zooms in at the tapped point.
 */
class StracksMapView extends MyMapView {
	final sTracksInit host;
	final StatusHost status;
	/**
	 * Event time of the last single touch down; 0 means no touch is pending as a first tap.
	 */
	long lastTap = 0;

	StracksMapView(Context context, sTracksInit host, String tileSource, File dir) {
		super(context, tileSource, dir);
		this.host = host;
		this.status = new StatusHost(host);
		setRadarBaseUrl(host.wxServer);
	}

	@Override
	public void setText1(String s, int color) {
		// The host null check covers calls made from MyMapView's constructor, which runs before
		// host is assigned.
		if (host != null && host.statusText != null) host.handler.post(new StatusTextUpdater(status, s, color, 0));
	}

	@Override
	public void setText2(String s, int color) {
		if (host != null && host.titleText != null) host.handler.post(new StatusTextUpdater(status, s, color, 1));
	}

	@Override
	public void showToast(String s) {
		host.showToast(s);
	}

	@Override
	public void writeLog(String s) {
		if (host != null) host.log(s);
	}

	@Override
	public MyProgressDialog newProgressDialog() {
		return new MyProgressDialog(host);
	}

	@Override
	public boolean touchEventHandler(MotionEvent event) {
		// drags on the map move the map, not the pages
		if (event.getAction() == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
		if (host.screenLocked) return true;
		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		// Touches at 1000 and 1250 ms form a double tap, while 1000 and 1400 ms do not. Resetting
		// lastTap to 0 makes a third quick touch start a new pair.
		if (event.getEventTime() - lastTap < 300) {
			host.handler.post(new DispatchRunnable(new LocationUpdateTask(host.new LocationFixTask(),
					(int) event.getX(), (int) event.getY())));
			lastTap = 0;
			return true;
		}
		lastTap = event.getEventTime();
		return false;
	}
}
