/*
 * Builds a dialog of seek bars for backlight timeout and screen brightness, plus an interaction
 * timeout shown only in advanced mode. Each bar sits under a text line with its current value. The
 * seek listeners get the config and that text view. The starting timeout and brightness are
 * captured first and handed to the Cancel and dismiss listeners, so they have the values the
 * dialog opened with.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Editor for display settings
 */
class DisplayConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;
	
	DisplayConfigDialog( sTracksConfig _config, String name )
	{
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		// Show config dialog
		final sTracksConfig ctx = config;

		// These copies are taken before any seek listener is attached, so they hold the settings
		// as they were when the dialog opened.
		final long save_timeout =  config.backlightTimeout;
		final int save_brightness =  config.brightness;
		
		TextView info, info1;
		SeekBar seek1, seek2, seek3;
		
		DialogBuilder db = new DialogBuilder( ctx, "Display" ); // TODO text!
		db.setAnimationStyle( R.style.animation_slide_in_out_right );
		ctx.setHelpPage( db, "display.html" );
		
		// backlight timeout
		info = db.createTextView();
		info.setTextSize( 18 );
		// A timeout of 0 shows the off label; otherwise milliseconds are shown as whole seconds,
		// e.g. 30000 gives ":  30 sec".
		if (ctx.backlightTimeout == 0)
			info.setText( new StringBuilder(" ").append( ctx.backlightTimeoutLabel ).append( ":  " ).append( ctx.offLabel ).toString() );
		else
			info.setText( new StringBuilder(" ").append( ctx.backlightTimeoutLabel ).append(
					ctx.format( ":  %d sec", ctx.backlightTimeout / 1000) ).toString() );
		seek1 = db.createSeekBar();
		// The bar counts seconds from 0 to 60, and its start value is the timeout in ms divided by
		// 1000, so 15500 ms starts at 15.
		seek1.setMax( 60 );
		seek1.setProgress( (int)(ctx.backlightTimeout / 1000) );
        seek1.setOnSeekBarChangeListener( new BacklightTimeoutSeekListener(ctx,info) );
        
		LinearLayout lob = new LinearLayout( ctx );
		lob.setOrientation( LinearLayout.VERTICAL );
		lob.addView( info );
		lob.addView( seek1 );
		ctx.setMargins( seek1, 10, 10, 12, 0 );

        // brightness steering
		info1 = db.createTextView();
		info1.setTextSize( 18 );
		// Brightness 0 is shown as the system setting; any other value is a percent, e.g. 40 gives
		// ": 40 % " because %% prints one percent sign.
		if (ctx.brightness == 0)
			info1.setText( new StringBuilder(" ").append( ctx.brightnessLabel )
					.append( ":  system" ).toString() );
		else
			info1.setText( new StringBuilder(" ").append( ctx.brightnessLabel ).append(
					ctx.format( ": %d %% ", ctx.brightness) ).toString() );
		seek2 = db.createSeekBar();
		// The range 0 to 100 matches the percent text, with 0 meaning system brightness.
		seek2.setMax( 100 );
		seek2.setProgress( ctx.brightness );
        seek2.setOnSeekBarChangeListener( new BrightnessSeekListener(ctx,info1) );
        
		LinearLayout lob1 = new LinearLayout( ctx );
		lob1.setOrientation( LinearLayout.VERTICAL );
		lob1.addView( info1 );
		lob1.addView( seek2 );
		ctx.setMargins( seek2, 10, 10, 12, 0 );
                
        // interaction timeout
		TextView info2 = db.createTextView();
		info2.setTextSize( 18 );
		// Shown in minutes on a bar from 0 to 20; SeekBar clamps a progress above its max to 20.
		info2.setText( " Interaction Timeout" +  ctx.format( ": %d min ", ctx.interactionTimeout ) );
		seek3 = db.createSeekBar();
		seek3.setMax( 20 );
		seek3.setProgress( ctx.interactionTimeout );
        seek3.setOnSeekBarChangeListener( new InteractionTimeoutSeekListener(ctx,info2) );
        
		LinearLayout lob2 = new LinearLayout( ctx );
		lob2.setOrientation( LinearLayout.VERTICAL );
		lob2.addView( info2 );
		lob2.addView( seek3 );
		ctx.setMargins( seek3, 10, 10, 12, 0 );
        
        //  root
		LinearLayout lob4 = new LinearLayout( ctx );
		lob4.setOrientation( LinearLayout.VERTICAL );

        // Brightness is added first and backlight second, so the on-screen order differs from the
        // order the rows are built in.
        lob4.addView( lob1 );
		ctx.setViewPadding( lob1, 15 );
		ctx.setViewBorder( lob1, 2 );

        lob4.addView( lob );
		ctx.setViewPadding( lob, 15 );
		ctx.setViewBorder( lob, 2 );

		// The interaction row is built and given its listener in every case, but it is added only
		// in advanced mode, on a light grey background.
		if (ctx.advancedMode)
        {
            lob4.addView(lob2);
            lob2.setBackgroundColor(Color.LTGRAY);
            ctx.setViewPadding(lob2, 15);
            ctx.setViewBorder(lob2, 2);
        }


        // Padding is 5 dp on the sides and 15 dp at the bottom, because the bottom uses three
        // times xpad.
        int xpad = ctx.dpToPx( 5 );
		lob4.setPadding( xpad, 0, xpad, 3 * xpad );
		db.setView( lob4 );
		
		db.setPositiveButton( ctx.okLabel, new DisplayConfigOkListener(ctx) );
		db.setNegativeButton( ctx.cancelLabel, new DisplayConfigCancelListener(ctx, save_timeout, save_brightness) );
		db.setOnDismissListener( new DisplayConfigDismissListener(ctx, save_timeout, save_brightness, db) );
		db.show();
	}

}
