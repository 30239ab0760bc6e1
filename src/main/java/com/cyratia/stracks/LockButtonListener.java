/*
 * Toggles outer's lock flag, swaps the icon, shows a toast and turns the icon once. The view to
 * clear is left in outer.animatedView for AnimationClearTask.
 */
package com.cyratia.stracks;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.cyratia.stracks_full.R;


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
		outer.lockButton.setImageResource(outer.screenLocked ? android.R.drawable.ic_lock_lock : R.drawable.lock48);
		outer.showToast(outer.screenLocked ? "Lock" : "Unlock");
		// the icon turns once; AnimationClearTask ends it
		outer.animatedView = outer.lockButton;
		// The turn pivots on the icon's centre, since both pivots are 0.5 relative to the view.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(400);
		outer.lockButton.startAnimation(turn);
		// The cleanup is delayed by the same 400 ms as the turn, so it runs as the turn ends;
		// outer must be an sTracksActivity for the cast.
		outer.handler.postDelayed(new DispatchRunnable(new AnimationClearTask((sTracksActivity) outer)), 400);
	}
}
