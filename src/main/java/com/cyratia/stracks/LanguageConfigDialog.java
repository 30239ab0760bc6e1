/*
 * Shows a dialog for choosing the display language from a fixed list and metric or imperial units.
 * It also builds a help checkbox but hides it. The current language is looked up in the list and
 * preselected. The spinner listener receives the adapter and the list, OK receives the radio group
 * and checkbox, and Cancel receives the language captured at opening.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Language selection
 */
class LanguageConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;
	
	LanguageConfigDialog( sTracksConfig _config, String name )
	{
		_config.super( name );
		config = _config;
	}
	
	@Override
	public void execute()
	{
		// Activating a configuration option
		
		final sTracksConfig ctx = config;

        // The spinner entries and the strings compared with ctx.language come from this one array,
        // so an added language must match its stored spelling exactly.
        final String available[] = new String[] {
            "English", "Deutsch",
        };

        // saved values
        final String save_language = ctx.language;
        // langind stays -1 when the current language matches neither entry, and that value is
        // passed on to the adapter and spinner unchanged.
        int langind = -1;
        for (int i = 0; i < available.length; i++ )
            if (available[i].equals( ctx.language ) )
                langind = i;

        DialogBuilder db2 = new DialogBuilder( ctx, ctx.languageLabel );
        db2.setAnimationStyle( R.style.animation_slide_in_out_right );
        ctx.setHelpPage( db2, "language.html" );
        
    	// language title
        View lob3 = db2.setLayout( R.layout.dialog_config_lang );
        
        // language spinner
        sTracksConfig.OptionSpinnerAdapter adapter = ctx.new OptionSpinnerAdapter(
                ctx, available );
        adapter.setStyle( ctx.dialogStyle );
		adapter.setSelectedItem( langind );
		Spinner spinner = (Spinner)lob3.findViewById( R.id.spinner );
		spinner.setAdapter( adapter );
		spinner.setSelection( langind );
		spinner.setPrompt( ctx.languageLabel );
		spinner.setOnItemSelectedListener( new LanguageSelectedListener(ctx,adapter,available) );
                
        // metric/emperial radio buttons
		RadioGroup rgi = (RadioGroup)lob3.findViewById( R.id.radio_group );
		RadioButton rbi1 = db2.findRadioButton( R.id.metric );
		rbi1.setText( new StringBuilder("  ").append( ctx.metricLabel ).toString() );
		// The ids are 2000 for metric and 2001 for imperial, so check(2000 + imperialUnits) selects
		// metric for 0 and imperial for 1. Any other imperialUnits value selects neither button.
		rbi1.setId( 2000 );
		RadioButton rbi2 = db2.findRadioButton( R.id.emperial );
		rbi2.setText( new StringBuilder("  ").append( ctx.imperialLabel ).toString() );
		rbi2.setId( 2001 );
		rgi.check( 2000 + ctx.imperialUnits );
        
		// help checkbox
		CheckBox cbh = db2.findCheckBox( R.id.checkbox_help );
		cbh.setText( new StringBuilder("  ").append( ctx.helpLabel ).toString() );
		cbh.setChecked( ctx.showHelp );
		// The checkbox is loaded from showHelp but hidden, so the user cannot change it here,
		// though it is still passed to the OK listener.
		cbh.setVisibility( View.GONE );


        db2.setPositiveButton( ctx.okLabel, new LanguageConfigOkListener(ctx, rgi, cbh) );
        // save_language holds ctx.language as read when the dialog opened.
        db2.setNegativeButton( ctx.cancelLabel, new LanguageConfigCancelListener(ctx, save_language) );
        db2.setOnDismissListener( new LanguageConfigDismissListener(ctx) );
		db2.show();
	}

}
