/*
 * Shows a dialog of five checkboxes, for settings, keys and buttons, pages, home position and
 * statistics, stacked in one vertical layout. OK hands all five boxes to ResetConfigOkListener.
 * Cancel has no listener, and ResetConfigDismissListener is attached for dismissal.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Reset settings
 */
class ResetConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;
	
	ResetConfigDialog( sTracksConfig _config, String name )
	{
		// The qualified super call is required because ActionItem is an inner class of
		// sTracksConfig.
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		// Reset config dialog
		final sTracksConfig ctx = config;

		DialogBuilder db1 = new DialogBuilder( ctx, ctx.resetLabel );
        db1.setAnimationStyle( R.style.animation_slide_in_out_right );
		ctx.setHelpPage( db1, "reset.html" );
		
		final CheckBox settingsBox = db1.createCheckBox();
		settingsBox.setText(
				new StringBuilder( " " ).append( ctx.settingsLabel ).toString() );
		// Every box starts unchecked, so nothing is marked for reset unless the user ticks it.
		settingsBox.setChecked( false );
		
		final CheckBox keysBox = db1.createCheckBox();
		// The label joins the localized keys label with a fixed English " / Buttons".
		keysBox.setText(
				new StringBuilder( " " ).append( ctx.keysLabel ).append( " / Buttons" ).toString() );
		keysBox.setChecked( false );
		
		final CheckBox pagesBox = db1.createCheckBox();
		pagesBox.setText(
				new StringBuilder( " " ).append( ctx.pagesLabel ).toString() );
		pagesBox.setChecked( false );
        
        // The home box is built before the statistics box and added above it.
        final CheckBox homeBox = db1.createCheckBox();
        // A fixed English string is used here, unlike the localized labels of the other boxes.
        homeBox.setText( " Home Position" );
        homeBox.setChecked( false );
		
        final CheckBox statisticsBox = db1.createCheckBox();
        statisticsBox.setText(
                new StringBuilder(" ").append( ctx.statisticsLabel ).toString() );
        statisticsBox.setChecked( false );
        
        LinearLayout lob = new LinearLayout( ctx );
        lob.setOrientation( LinearLayout.VERTICAL );
        // The list has 8 dp of left padding and 10 dp of top padding, and none on the right or
        // bottom.
        lob.setPadding( ctx.dpToPx( 8 ), ctx.dpToPx( 10 ), 0, 0 );
        lob.addView( settingsBox );
        lob.addView( keysBox );
        lob.addView( pagesBox );
        lob.addView( homeBox );
        lob.addView( statisticsBox );
        db1.setView( lob ); 
        
        // Checkbox arguments follow the display order and must keep matching the listener's
        // parameter order.
        db1.setPositiveButton( ctx.okLabel,
            new ResetConfigOkListener(ctx,settingsBox,keysBox,pagesBox,homeBox,statisticsBox) );
        db1.setNegativeButton( ctx.cancelLabel, null );
        db1.setOnDismissListener( new ResetConfigDismissListener(ctx) );
		db1.show();

	}

}
