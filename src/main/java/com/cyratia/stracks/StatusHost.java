/*
 * Only wraps the root screen that a StatusTextUpdater writes to.
 */
package com.cyratia.stracks;

/**
 * The screen whose map status lines a StatusTextUpdater writes.
 */
class StatusHost {
	final sTracksRoot root;

	StatusHost(sTracksRoot root) {
		this.root = root;
	}
}
