/*
 * Builds a settings dialog with one checkbox, checked from the "voice_output" preference, which is
 * false when the preference was never set. OK writes the box's state straight back to the same
 * preference. When the config screen is also a timer screen, OK then reinitialises audio so the
 * change takes effect at once.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Voice output on or off (preference "voice_output").
 */
class VoiceConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;

	VoiceConfigDialog( sTracksConfig _config, String name )
	{
		// ActionItem is an inner class of sTracksConfig, so its constructor must be called through
		// the outer instance.
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		final sTracksConfig ctx = config;
		final SharedPreferences prefs = ctx.getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE );

		DialogBuilder db = new DialogBuilder( ctx, ctx.voiceConfigLabel );
		db.setAnimationStyle( R.style.animation_slide_in_out_right );

		final CheckBox voice = db.createCheckBox();
		voice.setText( "  " + ctx.voiceConfigLabel );
		voice.setTextSize( 17 );
		voice.setChecked( prefs.getBoolean( "voice_output", false ) );

		LinearLayout lob = new LinearLayout( ctx );
		lob.setOrientation( LinearLayout.VERTICAL );
		// 10 dp of padding on the left, top and right, with none below the checkbox.
		int p = ctx.dpToPx( 10 );
		lob.setPadding( p, p, p, 0 );
		lob.addView( voice );
		db.setView( lob );

		db.setPositiveButton( ctx.okLabel, new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface d, int which )
			{
				// commit writes synchronously, so initAudio on the next line reads the new
				// setting.
				prefs.edit().putBoolean( "voice_output", voice.isChecked() ).commit();
				if (ctx instanceof sTracksTimer) ((sTracksTimer) ctx).initAudio();
			}
		});
		// A null listener means Cancel only closes the dialog and leaves the preference unchanged.
		db.setNegativeButton( ctx.cancelLabel, null );
		db.show();
	}
}
