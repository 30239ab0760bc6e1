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
		
		// All five boxes start unchecked.
		final CheckBox r1 = (CheckBox)db1.createCheckBox();
		r1.setText(
				new StringBuilder( " " ).append( ctx.settingsLabel ).toString() );
		r1.setChecked( false );
		
		final CheckBox r2 = (CheckBox)db1.createCheckBox();
		r2.setText(
				new StringBuilder( " " ).append( ctx.keysLabel ).append( " / Buttons" ).toString() );
		r2.setChecked( false );
		
		final CheckBox r3 = (CheckBox)db1.createCheckBox();
		r3.setText(
				new StringBuilder( " " ).append( ctx.pagesLabel ).toString() );
		r3.setChecked( false );
        
        // r5 is built before r4 and added between r3 and r4, so Home Position sits above
        // statistics.
        final CheckBox r5 = (CheckBox)db1.createCheckBox();
        r5.setText( " Home Position" );
        r5.setChecked( false );
		
        final CheckBox r4 = (CheckBox)db1.createCheckBox();
        r4.setText(
                new StringBuilder(" ").append( ctx.statisticsLabel ).toString() );
        r4.setChecked( false );
        
        LinearLayout lob = new LinearLayout( ctx );
        lob.setOrientation( LinearLayout.VERTICAL );
        // Padding is 8 dp on the left and 10 dp at the top.
        lob.setPadding( ctx.dpToPx( 8 ), ctx.dpToPx( 10 ), 0, 0 );
        lob.addView( r1 );
        lob.addView( r2 );
        lob.addView( r3 );
        lob.addView( r5 );
        lob.addView( r4 );
        db1.setView( lob ); 
        
        // Checkbox arguments follow the display order r1, r2, r3, r5, r4, and must keep matching
        // the listener's parameter order.
        db1.setPositiveButton( ctx.okLabel,
            new ResetConfigOkListener(ctx,r1,r2,r3,r5,r4) );
        db1.setNegativeButton( ctx.cancelLabel, null );
        db1.setOnDismissListener( new ResetConfigDismissListener(ctx) );
		db1.show();

	}

}
