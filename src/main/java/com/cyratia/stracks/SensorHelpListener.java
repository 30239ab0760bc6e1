/*
 * Opens a dialog titled with outer's help label. It shows the bundled sensors help page from the
 * app's assets in a WebView, and OK closes it.
 */
package com.cyratia.stracks;

import android.view.View;
import android.webkit.WebView;

import dialog.DialogBuilder;

/**
 * Shows the sensors' help page.
 */
class SensorHelpListener implements View.OnClickListener
{
	final sTracksInit outer;

	SensorHelpListener( sTracksInit outer )
	{
		this.outer = outer;
	}

	@Override
	public void onClick( View v )
	{
		DialogBuilder help = new DialogBuilder( outer, outer.helpLabel );
		WebView web = new WebView( outer );
		web.loadUrl( "file:///android_asset/help/sensors.html" );
		help.setView( web );
		help.setPositiveButton( outer.okLabel, null );
		help.show();
	}
}
