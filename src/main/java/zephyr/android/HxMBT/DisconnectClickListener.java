/*
 * On click, writes a disconnect message, detaches the stored connection listener and closes the
 * client held by MainActivity. It tells the main screen "disconnect" only if the client was
 * connected.
 */
package zephyr.android.HxMBT;

import android.view.View;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

class DisconnectClickListener implements View.OnClickListener {
	final MainActivity theActivity;

	DisconnectClickListener(MainActivity theActivity)
	{
	    this.theActivity = theActivity;
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) theActivity.findViewById(R.dimen.compat_notification_large_icon_max_height);
		tv.setText("Disconnected from HxM device !");
		// Read before close, so whether to notify depends on the state at the moment of the click.
		boolean connected = theActivity.client.isConnected();
		theActivity.client.removeConnectionListener(theActivity.connectionListener);
		theActivity.client.close();
		if (connected) theActivity.tellMainScreen("disconnect");
	}
};
