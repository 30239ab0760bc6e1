package bluetooth;

import android.os.Handler;

/**
 * Stand-in for the heart-rate belt library's packet listener: decodes the belt's packets and
 * sends each value to the handler as a Message (what = the value's kind, obj = the value).
 *
 * Packet layout (this replacement's own):
 *   byte 0      STX 0x02
 *   byte 1      message id, 0x26 = heart rate, speed and distance data
 *   byte 2      payload length n (7)
 *   payload     heart rate (bpm), battery charge (%), distance (unsigned 16 bit, little endian,
 *               1/16 m), speed (unsigned 16 bit, little endian, 1/256 m/s), strides
 *   byte 3 + n  ETX 0x03
 */
public class ConnectionListener {
	static final int STX = 0x02, ETX = 0x03, DATA = 0x26;

	/** Message kinds: heart rate and battery are Integers, distance (m) and speed (m/s) Doubles, strides an Integer. */
	public static final int HEART_RATE = 0, BATTERY = 1, DISTANCE = 2, SPEED = 3, STRIDES = 4;

	final Handler handler;

	/**
	 * The second argument (the program passes null) is not used by this replacement.
	 */
	public ConnectionListener(Handler handler, Object unused)
	{
		this.handler = handler;
	}

	void packetReceived(int id, byte[] p)
	{
		if (id != DATA || p.length < 7) return;
		send(HEART_RATE, p[0] & 0xff);
		send(BATTERY, p[1] & 0xff);
		send(DISTANCE, ((p[2] & 0xff) | (p[3] & 0xff) << 8) / 16.0);
		send(SPEED, ((p[4] & 0xff) | (p[5] & 0xff) << 8) / 256.0);
		send(STRIDES, p[6] & 0xff);
	}

	void send(int what, Object value)
	{
		handler.obtainMessage(what, value).sendToTarget();
	}
}
