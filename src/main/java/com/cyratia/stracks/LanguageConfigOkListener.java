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
		if (id == 2000 || id == 2001)
			config.imperialUnits = id - 2000;
		config.showHelp = help.isChecked();
		config.loadLabels();
		// the main menu and the charts' titles in the new language too
		config.createMainMenu();
		config.applyStyle();
		config.altitudeChartTitle.setText( config.altitudeLabel );
		config.speedChartTitle.setText( config.speedLabel );
		config.heartrateChartTitle.setText( config.heartrateLabel );
		((TextView) config.powerChartPage.findViewById( R.id.chart_title )).setText( config.powerLabel );
		config.barChart1TitleLeft.setText( config.barChartLabel );
		config.barChart2TitleLeft.setText( config.barChartLabel );
		// the charts in the chosen units, both ways
		double km = config.imperialUnits == 1 ? 0.621371192 : 1.;
		config.altitudeChart.setXFactor( km );
		config.altitudeChart.setYFactor( config.imperialUnits == 1 ? 3.280839895 : 1. );
		config.speedChart.setXFactor( km );
		config.speedChart.setYFactor( km );
		config.heartrateChart.setXFactor( km );
		config.powerChart.setXFactor( km );
		config.savePreferences( true );
		config.updateButtons();
		config.refresh();
	}
}
