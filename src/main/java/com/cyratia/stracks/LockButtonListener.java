package com.cyratia.stracks;

import android.view.View;


/**
 * Locks the screen (cells and buttons ignore input) or unlocks it; the icon shows which.
 */
class LockButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	LockButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.screenLocked = !outer.screenLocked;
		outer.lockButton.setImageResource(outer.screenLocked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
		outer.showToast(outer.screenLocked ? "Lock" : "Unlock");
	}
}
