/*
 * Applies each spinner choice at once: it stores the language in the config, marks the row in the
 * adapter and reloads labels, buttons and views.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

/**
 * Language spinner: the labels follow the choice at once; OK stores it, cancel takes it back.
 */
class LanguageSelectedListener implements AdapterView.OnItemSelectedListener
{
	final sTracksConfig config;
	final sTracksConfig.OptionSpinnerAdapter adapter;
	final String[] available;

	LanguageSelectedListener( sTracksConfig _config, sTracksConfig.OptionSpinnerAdapter _adapter, String[] _available )
	{
		config = _config;
		adapter = _adapter;
		available = _available;
	}

	@Override
	public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
	{
		// A position outside the available list is ignored, and the language stays as it was.
		if (pos < 0 || pos >= available.length) return;
		config.language = available[pos];
		adapter.setSelectedItem( pos );
		config.loadLabels();
		config.updateButtons();
		config.refresh();
	}

	@Override
	public void onNothingSelected( AdapterView<?> parent ) { }
}
