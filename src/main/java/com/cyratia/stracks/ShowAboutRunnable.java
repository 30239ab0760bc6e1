/*
 * Sets the about layout visible or gone according to show.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Shows (or hides) the about screen.
 */
class ShowAboutRunnable implements Runnable {
	final sTracksInit outer;
	final boolean show;

	ShowAboutRunnable(sTracksInit outer, boolean show) {
		this.outer = outer;
		this.show = show;
	}

	@Override
	public void run() {
		outer.aboutLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// Also raised above its siblings, so once visible it covers the rest of the screen.
		outer.aboutLayout.bringToFront();
	}
}
