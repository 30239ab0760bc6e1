/*
 * Wraps any object so it can travel as the owner of a dispatched task.
 */
package com.cyratia.stracks;

/**
 * Hands a listener (ListHolder, ItemHolder, ModeSwitchTask) to DispatchRunnable.
 */
class ActivityHolder {
	final Object owner;

	ActivityHolder(Object owner) {
		this.owner = owner;
	}
}
