/*
 * Builds a dialog with three labelled seek bars for the data fields' margin, corner radius and
 * border, each starting at the current value. While a bar moves, only its own text changes. The
 * config fields change only when OK reads the three bars, saves, rebuilds every page that exists
 * and redraws. Cancel has no listener, so it leaves the config as it was.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Look of the data fields: margin (dp), corner radius (dp) and border (px).
 */
class FieldsConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;

	FieldsConfigDialog( sTracksConfig _config, String name )
	{
		// ActionItem is an inner class of sTracksConfig, so its constructor needs the enclosing
		// instance, which the qualified super call supplies.
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		final sTracksConfig ctx = config;

		DialogBuilder db = new DialogBuilder( ctx, ctx.fieldsConfigLabel );
		db.setAnimationStyle( R.style.animation_slide_in_out_right );

		LinearLayout lob = new LinearLayout( ctx );
		lob.setOrientation( LinearLayout.VERTICAL );
		int p = ctx.dpToPx( 10 );
		lob.setPadding( p, p, p, 0 );

		// The maxima bound what OK can store: margin 0..10, radius 0..20, border 0..6.
		final SeekBar margin = row( db, lob, " Margin: %d dp", 10, ctx.dataFieldMargin );
		final SeekBar radius = row( db, lob, " Radius: %d dp", 20, ctx.dataFieldRadius );
		final SeekBar border = row( db, lob, " Border: %d px", 6, ctx.dataFieldBorder );
		db.setView( lob );

		db.setPositiveButton( ctx.okLabel, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface d, int which )
			{
				ctx.dataFieldMargin = margin.getProgress();
				ctx.dataFieldRadius = radius.getProgress();
				ctx.dataFieldBorder = border.getProgress();
				ctx.savePreferences( true );
				// Only the three page slots are checked; a slot whose view is null is skipped, so
				// only pages already built get the new look.
				for (int i = 0; i < 3; i++)
					if (ctx.pageViews[i] != null) ctx.initPage( i );
				ctx.updateDisplay();
			}
		});
		db.setNegativeButton( ctx.cancelLabel, null );
		db.show();
	}

	/**
	 * A text showing the value in fmt and a seek bar from 0 to max below it.
	 */
	SeekBar row( DialogBuilder db, LinearLayout lob, final String fmt, int max, int value )
	{
		// The text goes above the bar and is reformatted on every progress change; for example "
		// Margin: %d dp" with 7 shows " Margin: 7 dp".
		final TextView text = db.createTextView();
		text.setTextSize( 18 );
		text.setText( config.format( fmt, value ) );
		SeekBar seek = db.createSeekBar();
		seek.setMax( max );
		seek.setProgress( value );
		seek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged( SeekBar s, int progress, boolean fromUser )
			{
				text.setText( config.format( fmt, progress ) );
			}
			public void onStartTrackingTouch( SeekBar s ) { }
			public void onStopTrackingTouch( SeekBar s ) { }
		});
		lob.addView( text );
		lob.addView( seek );
		return seek;
	}
}
