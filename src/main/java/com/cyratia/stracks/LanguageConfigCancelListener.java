/*
 * Restores the language captured when the dialog opened and redoes the label, button and view
 * refresh that LanguageSelectedListener did live for each spinner choice.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Cancel of the language dialog: the language from before the dialog comes back.
 */
class LanguageConfigCancelListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;
	final String savedLanguage;

	LanguageConfigCancelListener( sTracksConfig _config, String _savedLanguage )
	{
		config = _config;
		savedLanguage = _savedLanguage;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		config.language = savedLanguage;
		config.loadLabels();
		config.updateButtons();
		config.refresh();
	}
}
