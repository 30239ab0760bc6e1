/*
 * Runs once on a Timer thread. It posts to outer's handler a step that dismisses the dialog and
 * then runs DispatchRunnable with this task. It then cancels the timer, whose thread ends once
 * this run returns.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Timer;
import java.util.TimerTask;

import dialog.DialogBuilder;

/**
 * Closes an alert after its time, then redraws the map.
 */
class RedrawTask extends TimerTask {

	static class Owner {
		sTracksInit outer;
	}

	/**
	 * Filled once by the constructor with the screen that the dialog belongs to.
	 */
	final Owner owner = new Owner();
	final DialogBuilder dialog;
	final Timer timer;

	RedrawTask(Object receiver, DialogBuilder dialog, Timer timer) {
		this.dialog = dialog;
		this.timer = timer;
		Context c = dialog.getContext();
		while (!(c instanceof sTracksInit) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
		owner.outer = (sTracksInit) c;
	}

	@Override
	public void run() {
		owner.outer.handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				// Runs only after the dismiss, on the handler's thread.
				new DispatchRunnable(RedrawTask.this).run();
			}
		});
		timer.cancel();
	}
}
