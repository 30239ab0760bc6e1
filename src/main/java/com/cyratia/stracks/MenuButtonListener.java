/*
 * Opens outer's main menu at offset 0, 0 on each click of the view.
 */
package com.cyratia.stracks;

import android.view.View;


/**
 * Opens the main menu.
 */
class MenuButtonListener implements View.OnClickListener {
	final sTracksInit outer;

	MenuButtonListener(sTracksInit outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.mainMenu.show(0, 0);
	}
}
