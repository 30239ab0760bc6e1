/*
 * Same code as LapTimeSeekListener; only the text it writes to differs.
 */
package com.cyratia.stracks;

import android.widget.TextView;

/**
 * Lap distance seek bar: shows the kilometres in its text.
 */
class LapDistSeekListener extends LapTimeSeekListener {

	LapDistSeekListener(sTracksConfig config, TextView text) {
		super(config, text);
	}
}
