/*
 * Opens a dialog with boxes for track, course, home and distance and a row of colour buttons. On
 * OK the choices are copied into the config and the map overlay, then saved, and the map is
 * redrawn when an overlay exists.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * What the map draws of the track, the course and home, and the track colour.
 */
class TrackConfigDialog extends sTracksConfig.ActionItem
{
	/**
	 * The only colours offered; radio button i has id 5000 + i.
	 */
	static final int[] COLORS = { 0xffc00000, 0xff0000c0, 0xff008000, 0xff202020 };

	final sTracksConfig config;

	TrackConfigDialog( sTracksConfig _config, String name )
	{
		// ActionItem is an inner class of sTracksConfig, so it needs that instance as its outer
		// object.
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		final sTracksConfig ctx = config;

		DialogBuilder db = new DialogBuilder( ctx, ctx.trackConfigLabel );
		db.setAnimationStyle( R.style.animation_slide_in_out_right );

		final CheckBox track = check( db, "Track", ctx.showTrack );
		final CheckBox course = check( db, ctx.courseLabel, ctx.showCourse );
		final CheckBox home = check( db, "Home", ctx.showHome );
		final CheckBox dist = check( db, ctx.distanceLabel, ctx.showDistance );

		// The colours are shown as coloured squares, so they need no names; ids are 5000 + index.
		final RadioGroup colors = new RadioGroup( ctx );
		colors.setOrientation( RadioGroup.HORIZONTAL );
		for (int i = 0; i < COLORS.length; i++)
		{
			RadioButton rb = db.newRadioButton();
			rb.setText( "\u25a0\u25a0\u25a0" );
			rb.setTextSize( 20 );
			rb.setTextColor( COLORS[i] );
			rb.setId( 5000 + i );
			colors.addView( rb );
			// A stored colour that is not in COLORS leaves every button unchecked.
			if (COLORS[i] == ctx.trackColor) colors.check( 5000 + i );
		}

		LinearLayout lob = new LinearLayout( ctx );
		lob.setOrientation( LinearLayout.VERTICAL );
		int p = ctx.dpToPx( 10 );
		lob.setPadding( p, p, p, 0 );
		lob.addView( track );
		lob.addView( course );
		lob.addView( home );
		lob.addView( dist );
		lob.addView( colors );
		db.setView( lob );

		db.setPositiveButton( ctx.okLabel, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface d, int which )
			{
				ctx.showTrack = track.isChecked();
				ctx.showCourse = course.isChecked();
				ctx.showHome = home.isChecked();
				ctx.showDistance = dist.isChecked();
				// getCheckedRadioButtonId gives -1 with nothing checked, so id is -5001 and the
				// range check keeps the old colour; button 5002 gives COLORS[2].
				int id = colors.getCheckedRadioButtonId() - 5000;
				if (id >= 0 && id < COLORS.length) ctx.trackColor = COLORS[id];

				if (ctx.mapOverlay != null)
				{
					ctx.mapOverlay.setShowTrack( ctx.showTrack );
					ctx.mapOverlay.setShowCourse( ctx.showCourse );
					ctx.mapOverlay.setShowHome( ctx.showHome );
					ctx.mapOverlay.setShowDistance( ctx.showDistance );
					ctx.mapOverlay.setTrackColor( ctx.trackColor );
				}
				// Saved even without an overlay, so the choices apply when the map is built later.
				ctx.savePreferences( true );
				if (ctx.mapOverlay != null) ctx.refreshMap();
			}
		});
		db.setNegativeButton( ctx.cancelLabel, null );
		db.show();
	}

	/**
	 * Makes a check box labelled with two leading spaces, text size 17, set to the given state.
	 */
	CheckBox check( DialogBuilder db, String text, boolean checked )
	{
		CheckBox box = db.createCheckBox();
		box.setText( "  " + text );
		box.setTextSize( 17 );
		box.setChecked( checked );
		return box;
	}
}
