/*
 * Drives MainActivity under Robolectric as a user would, then watches its screen and its
 * broadcasts. click() fills in the address and presses the named button, and belt() reaches the
 * shadow socket of the activity's BluetoothClient so that test bytes arrive as if the belt sent
 * them. shownAfter() sends one packet and runs the main looper until the heart-rate line changes.
 * belt() only works after a Connect that succeeded.
 */
package zephyr.android.HxMBT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.stracks_full.R;

import bluetooth.BluetoothClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String BELT = "00:07:80:12:34:56";
    MainActivity screen;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only buttons that share the address field's parent and whose text equals the label get
     * pressed, so a label with no such button clicks nothing.
     */
    void click(String button, String address) {
        screen.address.setText(address);
        LinearLayout layout = (LinearLayout) screen.address.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button && ((Button) layout.getChildAt(i)).getText().equals(button)) {
                layout.getChildAt(i).performClick();
            }
        }
    }

    String status() {
        return ((TextView) screen.findViewById(R.dimen.compat_notification_large_icon_max_height)).getText().toString();
    }

    /** The belt's side of the serial port: the bytes it sends arrive at the client's socket. */
    OutputStream belt() throws Exception {
        // The field is not public, so reflection reaches it. It is set only when the connection
        // succeeded.
        Field socket = BluetoothClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return shadowOf((BluetoothSocket) socket.get(screen.client)).getInputStreamFeeder();
    }

    String shownAfter(long ms, OutputStream belt, int... packet) throws Exception {
        for (int b : packet) belt.write(b);
        belt.flush();
        // A change is seen only once the heart-rate text stops starting with this one, so packets
        // sent one after another must carry different heart rates (72, 131, 99).
        String before = screen.values[0].getText().toString();
        return Host.waitFor(ms, () -> {
            // Idling the main looper runs the messages posted by the client's reading thread, and
            // that is when the screen changes.
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen.values[0].getText() + " | " + screen.values[3].getText();
            return now.startsWith(before) ? null : now;
        });
    }

    @Test
    public void showsBeltValuesAsPacketsArriveAndTellsTheMainScreen() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BELT)).setName("HXM024711");
        click("Connect", BELT);
        OutputStream belt = belt();
        // The packet reads as STX, id 0x26, length 7, heart rate 72, battery 90, distance 0x0140 =
        // 320 / 16 = 20.0 m, speed 0x0280 = 640 / 256 = 2.5 m/s, strides 12, ETX.
        assertEquals("Heart Rate (bpm):  72 | Speed (m/s):  2.5",
                shownAfter(3000, belt, 0x02, 0x26, 7, 72, 90, 0x40, 0x01, 0x80, 0x02, 12, 0x03));
        assertEquals("Distance (m):  20.0", screen.values[2].getText().toString());
        // Same layout: speed 0x0300 = 768 / 256 = 3.0 m/s.
        assertEquals("Heart Rate (bpm):  131 | Speed (m/s):  3.0",
                shownAfter(3000, belt, 0x02, 0x26, 7, 131, 90, 0x50, 0x01, 0x00, 0x03, 14, 0x03));

        click("Disconnect", BELT);
        assertEquals("Disconnected from HxM device !", status());
        assertFalse(screen.client.isConnected());
        // After Disconnect, a packet with heart rate 99 must leave the screen unchanged for the
        // whole 500 ms.
        assertNull(shownAfter(500, belt, 0x02, 0x26, 7, 99, 90, 0x50, 0x01, 0x00, 0x03, 14, 0x03));
        // The first broadcast announces the connection and carries the name given to the shadow
        // device at the start.
        List<Intent> told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("hxm connect HXM024711", told.get(0).getStringExtra("device") + " "
                + told.get(0).getStringExtra("msg") + " " + told.get(0).getStringExtra("val"));
        assertEquals("disconnect", told.get(1).getStringExtra("msg"));
    }

    @Test
    public void emptyOrBadAddressOrNoBluetoothCannotConnect() {
        for (String address : new String[] { "", "00:07:80:12:34", "belt" }) {
            click("Connect", address);
            assertEquals("Unable to connect to HxM device !", status());
        }
        click("Disconnect", "belt");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());   // nothing to tell
        // With Bluetooth unsupported, getDefaultAdapter() gives null. A fresh activity is then
        // built after the switch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("Connect", BELT);
        assertEquals("Unable to connect to HxM device !", status());
    }
}
