/*
 * Builds its screen in code: an address field, connect and disconnect buttons, a status line, and
 * one text line per reading. Readings reach those lines as messages to a main-thread handler,
 * where msg.what picks the line and msg.obj is the value. Connection changes are also broadcast
 * for the main screen.
 */
package zephyr.android.HxMBT;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import bluetooth.BluetoothClient;
import bluetooth.ConnectionListener;

/**
 * Connects to a heart-rate belt over Bluetooth and shows what it sends. Its views are built here:
 * the address field and the status line carry the ids that the click listeners look up.
 */
public class MainActivity extends Activity
{
	static final String[] LABELS = { "Heart Rate (bpm)", "Battery (%)", "Distance (m)", "Speed (m/s)", "Strides" };

	BluetoothAdapter bluetoothAdapter;
	BluetoothClient client;
	ConnectionListener connectionListener;
	EditText address;
	/**
	 * One line per label; a line's index is also the message code that the handler maps to it.
	 */
	final TextView[] values = new TextView[LABELS.length];

	/**
	 * Bound to the main looper, so messages sent from any thread update the views on the UI
	 * thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes outside the label range are ignored; a message with what 0 and obj 72 shows
			// "Heart Rate (bpm):  72".
			if (msg.what >= 0 && msg.what < values.length)
				values[msg.what].setText(LABELS[msg.what] + ":  " + msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("HxM");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding is in pixels, not scaled by density.
		layout.setPadding(24, 24, 24, 24);

		address = new EditText(this);
		address.setId(R.dimen.compat_button_inset_vertical_material);
		address.setHint("Bluetooth address of the belt, e.g. 00:11:22:AA:BB:CC");
		address.setSingleLine();
		layout.addView(address);

		Button connect = new Button(this);
		connect.setText("Connect");
		connect.setOnClickListener(new ConnectClickListener(this));
		layout.addView(connect);

		Button disconnect = new Button(this);
		disconnect.setText("Disconnect");
		disconnect.setOnClickListener(new DisconnectClickListener(this));
		layout.addView(disconnect);

		TextView status = new TextView(this);
		status.setId(R.dimen.compat_notification_large_icon_max_height);
		layout.addView(status);

		for (int i = 0; i < values.length; i++)
		{
			values[i] = new TextView(this);
			values[i].setText(LABELS[i] + ":  -");
			values[i].setTextSize(20);
			layout.addView(values[i]);
		}
		setContentView(layout);
	}

	/**
	 * Tells the main screen, through its receiver of device messages, that the belt connected
	 * (with the belt's name) or disconnected.
	 */
	void tellMainScreen(String msg)
	{
		Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
		intent.putExtra("device", "hxm");
		intent.putExtra("msg", msg);
		if (msg.equals("connect"))
			intent.putExtra("val", bluetoothAdapter.getRemoteDevice(address.getText().toString()).getName());
		sendBroadcast(intent);
	}
}
