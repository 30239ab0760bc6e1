/*
 * When run, shows the stored message as a ToastMessage over the activity of the given
 * sTracksDialog, with a white background drawable and black text.
 */
package com.cyratia.stracks;

import android.graphics.Color;

import com.cyratia.stracks_full.R;

/**
 * Shows a message on a white background
 */
class ShowMessageTask implements Runnable
{
    final sTracksDialog dialog;
    final String message;

    ShowMessageTask( sTracksDialog dialog, String message )
    {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void run()
    {
        ToastMessage toast = new ToastMessage( dialog.activity, message, R.drawable.tv_back_white1 );
        toast.setTextColor( Color.BLACK );
        toast.show();
    }
}
