/*
 * Builds and shows the address lookup dialog when its view is clicked. The street and city fields
 * are labelled from the layout's strings and prefilled. The Search button hands both fields and a
 * new Geocoder to an AddressSearchListener, while Cancel closes the dialog without a listener.
 */
package com.cyratia.stracks;

import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Listener that opens the address lookup dialog
 */
class AddressDialogListener implements View.OnClickListener
{
	final sTracksLayout layout;

    AddressDialogListener( sTracksLayout s )
    {
        layout = s;
    }

    @Override
    public void onClick( View v ) {
    	DialogBuilder mDb = new DialogBuilder( layout, layout.addressLabel );
    	View linkView = mDb.setLayout( R.layout.dialog_address );
        ((TextView)linkView.findViewById( R.id.text_street )).setText( layout.streetLabel );
        EditText mStreet = (EditText)linkView.findViewById( R.id.edit_street );
        mStreet.setText( "Stilfser Joch" ); // TODO test!
        // Offset 13 is the end of the 13-character prefill; setSelection throws if the offset
        // exceeds the text length, so it must change with the text.
        mStreet.setSelection( 13 );
        ((TextView)linkView.findViewById( R.id.text_city )).setText( layout.cityLabel );
        EditText mCity = (EditText)linkView.findViewById( R.id.edit_city );
        mCity.setText( "Stilfs, Italy" ); // TODO test!
        mCity.setSelection( 13 );

        Geocoder coder = new Geocoder( layout );
        
        mDb.setPositiveButton( layout.searchLabel, new AddressSearchListener( layout, mStreet, mCity, coder ) );
        mDb.setNegativeButton( layout.cancelLabel, null );
        mDb.show();
    }
}
