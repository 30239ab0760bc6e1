/*
 * Shows a full-screen dialog that assigns an action to each of eleven inputs: six named keys plus
 * short click, long click, volume up, volume down and double click. Each spinner lists the display
 * names of the codes in actionCodes. setupButtonAssignment binds each input index, its label and
 * its pair of layout ids. OK goes to ButtonsConfigOkListener, Cancel has no listener, and
 * ButtonsConfigDismissListener is attached for dismissal.
 */
package com.cyratia.stracks;

import android.view.View;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Buttons configuration
 */
class ButtonsConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;
	
	ButtonsConfigDialog( sTracksConfig _config, String name )
	{
		// ActionItem is an inner class of sTracksConfig, so its constructor must be called through
		// an instance; this binds the item to that config.
		_config.super( name );
		config = _config;
	}
	
	@Override
	public void execute()
	{
		// Show key config dialog
		final sTracksConfig ctx = config;

		DialogBuilder db = new DialogBuilder( ctx );
        db.setAnimationStyle( R.style.animation_slide_in_out_right );
        db.setTitle( ctx.buttonsLabel );
        db.setTitleIcon( -1, null );

        ctx.setHelpPage( db, "buttons.html" );
      		
        // Every setupButtonAssignment call below looks up its textview and spinner ids in this
        // view, so dialog_config_buttons must define the key0 to key10 pairs. Indices 0 to 5 are
        // labelled from keyNames, and indices 6 to 10 use fixed English labels.
        View lob1 = db.setLayout( R.layout.dialog_config_buttons );
		
		// modes[i] is the display name of actionCodes[i], so every actionCodes entry must be a valid
		// index into modeNames.
		String modes[] = new String[ctx.actionCodes.length];
		for (int i = 0; i < modes.length; i++)
			modes[i] = ctx.modeNames[ ctx.actionCodes[i] ];
		
		// key 0
		ctx.setupButtonAssignment( 0, ctx.keyNames[0], lob1, modes,
			R.id.key0_textview, R.id.key0_spinner );
		// key 1
		ctx.setupButtonAssignment( 1, ctx.keyNames[1], lob1, modes,
			R.id.key1_textview, R.id.key1_spinner );
		// key 2
		ctx.setupButtonAssignment( 2, ctx.keyNames[2], lob1, modes,
			R.id.key2_textview, R.id.key2_spinner );
		// key 3
		ctx.setupButtonAssignment( 3, ctx.keyNames[3], lob1, modes,
			R.id.key3_textview, R.id.key3_spinner );
		// key 4
		ctx.setupButtonAssignment( 4, ctx.keyNames[4], lob1, modes,
			R.id.key4_textview, R.id.key4_spinner );
		// key 5
		ctx.setupButtonAssignment( 5, ctx.keyNames[5], lob1, modes,
			R.id.key5_textview, R.id.key5_spinner );
		
		// key 6
		ctx.setupButtonAssignment( 6, "Short Click", lob1, modes,
			R.id.key6_textview, R.id.key6_spinner );
		// key 7
		ctx.setupButtonAssignment( 7, "Long Click", lob1, modes,
			R.id.key7_textview, R.id.key7_spinner );

        // key 8
        ctx.setupButtonAssignment( 8, "Volume +", lob1, modes,
                R.id.key8_textview, R.id.key8_spinner );
        // key 9
        ctx.setupButtonAssignment( 9, "Volume -", lob1, modes,
                R.id.key9_textview, R.id.key9_spinner );

        // key 10
        ctx.setupButtonAssignment( 10, "Double Click", lob1, modes,
                R.id.key10_textview, R.id.key10_spinner );

        db.setPositiveButton( ctx.okLabel, new ButtonsConfigOkListener(ctx) );
		// Cancel has no listener of its own, so any work done when the dialog closes by another
		// route is left to the dismiss listener registered next.
		db.setNegativeButton( ctx.cancelLabel, null );
		db.setOnDismissListener( new ButtonsConfigDismissListener(ctx) );
		db.showFullScreen();
	}
}
