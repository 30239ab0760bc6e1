/*
 * Rereads the stored language, with the current one as default so a missing key changes nothing.
 * It reloads labels, buttons and views only when the two differ, and always updates the title.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Closing the language dialog: a language chosen but not stored (back key, touch outside)
 * gives way to the stored one; the title follows the language.
 */
class LanguageConfigDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksConfig config;

	LanguageConfigDismissListener( sTracksConfig _config )
	{
		config = _config;
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		String stored = config.getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE ).getString( "language", config.language );
		// When they match, labels, buttons and views are left as they are.
		if (!stored.equals( config.language ))
		{
			config.language = stored;
			config.loadLabels();
			config.updateButtons();
			config.refresh();
		}
		config.updateTitle();
	}
}
