/*
 * One button logs out or logs in, depending on whether a user name is stored. Logging in builds a
 * small dialog for user and password; its OK passes them to login. login talks to the server on a
 * background thread and, on success, stores the account and posts a LoginTask to the handler.
 * logout clears the stored account and resets the accounts dialog's texts and button.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.share.system.MyThread;
import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;
import server.ServerClient;

/**
 * The accounts dialog's login button: logs out when a user is logged in, else asks for user
 * and password and logs in at the app's server.
 */
class LoginClickListener implements View.OnClickListener
{
	final sTracksInit outer;
	final DialogBuilder dialog;
	final Button button;
	final TextView accText;
	final TextView userNameText;

	LoginClickListener( sTracksInit outer, DialogBuilder dialog, Button button, TextView accText, TextView userNameText )
	{
		this.outer = outer;
		this.dialog = dialog;
		this.button = button;
		this.accText = accText;
		this.userNameText = userNameText;
	}

	@Override
	public void onClick( View v )
	{
		// An empty user name means nobody is logged in.
		if ( !outer.userName.equals( "" ) ) {
			logout();
			return;
		}
		DialogBuilder login = new DialogBuilder( outer, outer.loginLabel );
		LinearLayout layout = new LinearLayout( outer );
		layout.setOrientation( LinearLayout.VERTICAL );
		int p = outer.dpToPx( 16 );
		layout.setPadding( p, p / 2, p, 0 );
		final EditText userEdit = login.newEditText();
		userEdit.setHint( "User" );
		userEdit.setSingleLine( true );
		final EditText passwordEdit = login.newEditText();
		passwordEdit.setHint( "Password" );
		passwordEdit.setSingleLine( true );
		passwordEdit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		layout.addView( userEdit );
		layout.addView( passwordEdit );
		login.setView( layout );
		login.setPositiveButton( outer.okLabel, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface d, int which ) {
				// The user name is trimmed, but the password is passed as typed, so spaces in it
				// count.
				login( userEdit.getText().toString().trim(), passwordEdit.getText().toString() );
			}
		} );
		login.setNegativeButton( outer.cancelLabel, null );
		login.show();
	}

	void login( final String user, final String password )
	{
		// An empty user name, including one of only spaces, does nothing and shows no message.
		if ( user.equals( "" ) ) return;
		// The server login runs off the calling thread; on success, the views are reached only
		// through the handler.
		new MyThread() {
			public void run() {
				ServerClient client = new ServerClient( outer, null, outer.clientVersion );
				client.setHost( outer.serverHost );
				client.setPort( 9667 );
				client.setAppName( outer.appName );
				client.setUser( user );
				if ( client.login( user, password ) ) {
					outer.userName = user;
					outer.password = password;
					outer.savePreferences( true );
					outer.handler.post( new DispatchRunnable( new LoginTask( LoginClickListener.this, dialog ) ) );
				} else {
					outer.showMessage( "Login failed: " + client.getError() );
				}
			}
		}.start();
	}

	void logout()
	{
		outer.userName = "";
		outer.password = "";
		outer.savePreferences( true );
		accText.setText( outer.noAccountLabel );
		userNameText.setText( "" );
		button.setText( outer.loginLabel );
		// 0xff008020 is an opaque green.
		button.setTextColor( 0xff008020 );
		CheckBox live = dialog.findCheckBox( R.id.checkbox_live );
		// Without a live-tracking box in the dialog, only the texts and the button are reset.
		if ( live == null ) return;
		live.setChecked( false );
		live.setVisibility( View.GONE );
	}
}
