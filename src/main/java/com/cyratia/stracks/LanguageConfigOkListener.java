/*
 * Reads the units radio group and the help box into the config. It then rebuilds every language-
 * and unit-dependent text and chart scale through applyLanguage before saving and refreshing.
 * applyLanguage is static, so any config can be passed to it.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

/**
 * OK of the language dialog: units (radio ids 2000 metric, 2001 imperial), help, language.
 */
class LanguageConfigOkListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;
	final RadioGroup units;
	final CheckBox help;

	LanguageConfigOkListener( sTracksConfig _config, RadioGroup _units, CheckBox _help )
	{
		config = _config;
		units = _units;
		help = _help;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		int id = units.getCheckedRadioButtonId();
		// Any other id, such as -1 when nothing is checked, leaves the units unchanged; 2001 gives
		// 1, imperial.
		if (id == 2000 || id == 2001)
			config.imperialUnits = id - 2000;
		config.showHelp = help.isChecked();
		applyLanguage( config );
		config.savePreferences( true );
		config.updateButtons();
		config.refresh();
	}

	/**
	 * The cells, the main menu, the charts' titles and the charts' units in the chosen language and
	 * units; the language OK and the reset of the settings both end here.
	 */
	static void applyLanguage( sTracksConfig c )
	{
		// Labels must load first, because every later step copies label fields into views.
		c.loadLabels();
		// the main menu and the charts' titles in the new language too
		c.createMainMenu();
		c.applyStyle();
		c.altitudeChartTitle.setText( c.altitudeLabel );
		c.speedChartTitle.setText( c.speedLabel );
		c.heartrateChartTitle.setText( c.heartrateLabel );
		((TextView) c.powerChartPage.findViewById( R.id.chart_title )).setText( c.powerLabel );
		c.barChart1TitleLeft.setText( c.barChartLabel );
		c.barChart2TitleLeft.setText( c.barChartLabel );
		// the charts in the chosen units, both ways
		double distanceFactor = c.imperialUnits == 1 ? 0.621371192 : 1.;
		c.altitudeChart.setXFactor( distanceFactor );
		c.altitudeChart.setYFactor( c.imperialUnits == 1 ? 3.280839895 : 1. );
		c.speedChart.setXFactor( distanceFactor );
		c.speedChart.setYFactor( distanceFactor );
		c.heartrateChart.setXFactor( distanceFactor );
		c.powerChart.setXFactor( distanceFactor );
	}
}
