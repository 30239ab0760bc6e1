/*
 * On click, creates a Bluetooth client for the text typed into an EditText and attaches a
 * connection listener that reports to the activity's handler. The client is started, and the main
 * screen told "connect", only if it reports connected. Otherwise a failure message goes to a
 * status text view. The adapter, client and listener are stored on MainActivity, where
 * DisconnectClickListener later uses them.
 */
package zephyr.android.HxMBT;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import bluetooth.BluetoothClient;
import bluetooth.ConnectionListener;

class ConnectClickListener implements View.OnClickListener{
    final MainActivity theActivity;

	ConnectClickListener(MainActivity theActivity)
	{
	    this.theActivity = theActivity;
	}

	@Override
	public void onClick(View v) {
	
		theActivity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		EditText et = (EditText) theActivity.findViewById(R.dimen.compat_button_inset_vertical_material);
		// Each click replaces any earlier client and connection listener held by the activity with
		// new ones.
		theActivity.client = new BluetoothClient(theActivity.bluetoothAdapter,
				et.getText().toString());
		theActivity.connectionListener = new ConnectionListener(theActivity.handler,
				null);
		theActivity.client.addConnectionListener(theActivity.connectionListener);
		if (theActivity.client.isConnected())
		{
			theActivity.client.start();
			theActivity.tellMainScreen("connect");
		} else {
			TextView tv = (TextView) theActivity.findViewById(R.dimen.compat_notification_large_icon_max_height);
			tv.setText("Unable to connect to HxM device !");
		}

	};
};
