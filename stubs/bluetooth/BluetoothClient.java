package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the heart-rate belt's Bluetooth library: a client of the belt's serial port.
 * The constructor opens an RFCOMM socket to the device at the given address; start() reads the
 * belt's packets on this thread (STX, message id, payload length, payload, ETX: see
 * ConnectionListener) and hands each to the listeners, until the socket closes.
 */
public class BluetoothClient extends Thread {
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BluetoothSocket socket = null;
	final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * No adapter (a phone without Bluetooth), a malformed address or a failed connection leave the
	 * client not connected.
	 */
	public BluetoothClient(BluetoothAdapter adapter, String address)
	{
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return;
		try {
			socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
		} catch (IOException e) {
			socket = null;
		}
	}

	public boolean isConnected()
	{
		return socket != null && socket.isConnected();
	}

	public void addConnectionListener(ConnectionListener listener)
	{
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void run()
	{
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				if (in.readUnsignedByte() != ConnectionListener.STX) continue;
				int id = in.readUnsignedByte();
				byte[] payload = new byte[in.readUnsignedByte()];
				in.readFully(payload);
				if (in.readUnsignedByte() != ConnectionListener.ETX) continue;
				for (ConnectionListener listener : listeners) listener.packetReceived(id, payload);
			}
		} catch (IOException e) {
			// socket closed
		}
	}

	public void close()
	{
		try {
			if (socket != null) socket.close();
		} catch (IOException e) { }
	}
}
