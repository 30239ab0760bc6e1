/*
 * Drives the main screen against a local AppServer and against files that stand for ANT+ devices,
 * checking sensor pairing, login, live tracking, crash upload and the info menu items. servers()
 * runs before every test: it prepares the host, writes a one-user users.txt into a fresh temp
 * folder, starts the server on that folder and port 9667, and points the server_host preference at
 * 127.0.0.1. stop() shuts the server down after each test. Each test calls start() itself, so it
 * can first seed preferences or files that the activity reads when it is created. The helpers
 * click, idle and text push a click through the main looper and the services, then read back what
 * the sensor view shows.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.stracks_full.R;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsAndSensorsTest {
    /**
     * Shared by setup and tests; the preferences and the files dir written through it are the ones
     * the activity reads.
     */
    Context context = RuntimeEnvironment.getApplication();
    File serverData;
    AppServer server;
    sTracksActivity screen;

    @Before
    public void servers() throws Exception {
        Host.device();
        serverData = Files.createTempDirectory("appserver").toFile();
        // One line holding a user and a password; the login test shows "anna" with "secret"
        // accepted and any other password refused with HTTP 403.
        Files.write(new File(serverData, "users.txt").toPath(), "anna secret\n".getBytes());
        server = new AppServer(serverData, 9667);
        // commit() rather than apply(), so the value is written before start() creates the
        // activity.
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1").commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    void start() throws Exception {
        screen = Host.mainScreen(sTracksActivity.class);
        Host.runServices();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The main looper is idled first and the services run afterwards, so both the screen's
     * reaction and any service command the click sent are done before the caller asserts.
     */
    void click(android.view.View v) throws Exception {
        v.performClick();
        idle();
        Host.runServices();
    }

    String text(int id) {
        return ((TextView) screen.sensorView.findViewById(id)).getText().toString();
    }

    /**
     * Reads the newest toast and fails if none was shown, so callers use it only where a toast is
     * expected.
     */
    String message() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void scanFindsTheRadiosSensorsPicksConnectsAndDisconnects() throws Exception {
        new File(context.getFilesDir(), "ant").mkdirs();
        // Each line holds a kind, an ID, a battery level and a reading; the assertions below
        // expect these values back: 12345 with 95% and 140, and 2002 with 180.
        Files.write(new File(context.getFilesDir(), "ant/devices.txt").toPath(),
                "hrate 12345 95% 140\npower 2001 80% 250\npower 2002 70% 180\n".getBytes());
        start();
        screen.mainMenu.onItemClick(13);
        idle();
        // The first button of a sensor row is pressed twice: the first press scans, the second
        // connects, and with one device found it connects without asking.
        Button hr = (Button) screen.sensorView.findViewById(R.id.sensor1_button1);
        click(hr);                                              // scan: one device
        assertEquals("12345\n", text(R.id.sensor1_status));
        click(hr);                                              // one device: connects at once
        assertEquals("Device ID 12345", text(R.id.sensor1_status));
        assertEquals("Battery: 95%", text(R.id.sensor1_battery));

        Button power = (Button) screen.sensorView.findViewById(R.id.sensor2_button1);
        // This press scans and finds the two power lines; the second press then opens the picker.
        click(power);
        click(power);                                           // two devices: the picker
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(picker).getItems().length);
        // Index 1 is the second listed device, 2002, which the status line then shows.
        shadowOf(picker).clickOnItem(1);
        Host.runServices();
        assertEquals("Device ID 2002", text(R.id.sensor2_status));
        click(screen.sensorView.findViewById(R.id.sensor2_button2));    // calibrate: the meter answers
        assertTrue(ShadowToast.showedToast("Manual Calibration: ok"));

        // The provider is enabled and permission granted so the simulated GPS location is
        // delivered; the sensor readings are checked only after that location arrives.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = Host.location(46.5, 10.4, 1500);
        fix.setProvider(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(5);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("140", screen.fieldValue(22));              // the sensors' readings reach the fields
        assertEquals("180", screen.fieldValue(33));

        start();                                                // the screen anew (a rotation): the service reports what it reads
        screen.mainMenu.onItemClick(13);
        idle();
        assertEquals("Device ID 12345", text(R.id.sensor1_status));
        assertEquals("Device ID 2002", text(R.id.sensor2_status));
        // Only the heart rate line remains in the file, so both calibrate and auto zero on meter
        // 2002 fail with "no power meter".
        Files.write(new File(context.getFilesDir(), "ant/devices.txt").toPath(), "hrate 12345 95% 140\n".getBytes());
        click(screen.sensorView.findViewById(R.id.sensor2_button2));    // no power meter in range
        click(screen.sensorView.findViewById(R.id.sensor2_button3));
        assertTrue(ShadowToast.showedToast("Manual Calibration: failed: no power meter"));
        assertTrue(ShadowToast.showedToast("Auto Zero On: failed: no power meter"));
        // The meter is back; auto zero is still off after the failed attempt, so this press turns
        // it on.
        Files.write(new File(context.getFilesDir(), "ant/devices.txt").toPath(), "power 2002 70% 180\n".getBytes());
        click(screen.sensorView.findViewById(R.id.sensor2_button3));    // in range again: still off, so on
        assertTrue(ShadowToast.showedToast("Auto Zero On: ok"));

        click(screen.sensorView.findViewById(R.id.sensor1_button1));    // disconnect
        assertEquals("stopped", text(R.id.sensor1_status));
    }

    @Test
    public void withoutAntTheSensorsDialogSaysSo() throws Exception {
        start();
        screen.mainMenu.onItemClick(13);
        idle();
        // This test writes no ant folder, unlike the scan test; the service line reads as not
        // installed and the toast shows noAntMessage.
        assertEquals("ANT+ Plugins Service  not installed.", text(R.id.service_text1));
        assertEquals(screen.noAntMessage, message());
    }

    /**
     * Opens the accounts dialog from menu item 14, presses its login button, fills the form and
     * confirms. It returns as soon as any toast exists, so a toast left over from an earlier call
     * ends the wait early unless it is reset first.
     */
    AlertDialog login(String user, String password) throws Exception {
        screen.mainMenu.onItemClick(14);
        idle();
        ViewGroup accounts = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        accounts.findViewById(R.id.button_login1).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The fields are found by position: the first child of the dialog's view holds the user
        // field, then the password field, and reordering them in the layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(user);
        ((EditText) form.getChildAt(1)).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Host.waitFor(5000, () -> {
            idle();
            return ShadowToast.getLatestToast() != null ? "" : null;
        }));
        return d;
    }

    @Test
    public void loginWithAKnownUserAWrongPasswordIsRefusedAndLogout() throws Exception {
        start();
        login("anna", "guess");
        assertEquals("Login failed: HTTP 403 wrong password", message());
        assertEquals("", screen.userName);
        // Clears the refusal's toast so the next login waits for its own message.
        ShadowToast.reset();
        login("anna", "secret");
        assertEquals("'anna'  logged in.", message());
        assertEquals("anna", screen.userName);
        // With a user logged in, the same login button logs out and empties userName.
        screen.mainMenu.onItemClick(14);
        idle();
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).findViewById(R.id.button_login1).performClick();
        assertEquals("", screen.userName);
    }

    @Test
    public void liveTrackingSendsTheRecordedPointsToTheServer() throws Exception {
        // The user name is stored before start() so the activity reads it on creation; the live
        // file on the server is named after it.
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("user_name", "anna").commit();
        start();
        screen.mainMenu.onItemClick(14);
        idle();
        ((android.widget.CheckBox) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
                .findViewById(R.id.checkbox_live)).setChecked(true);
        // Services run after the live checkbox is ticked and before Start is pressed.
        Host.runServices();
        click(screen.findViewById(R.id.button_2));              // Start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = Host.location(46.5, 10.4, 1500);
        fix.setProvider(LocationManager.GPS_PROVIDER);
        // A fixed time lets the uploaded line be compared exactly: milliseconds, then latitude and
        // longitude with seven decimals, then altitude.
        fix.setTime(1700000000000L);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        File live = new File(serverData, "live/anna.txt");
        // The lambda yields "" once the file exists and null before that; assertNotNull fails if
        // it never appears within 5000 ms.
        assertNotNull(Host.waitFor(5000, () -> live.exists() ? "" : null));
        assertEquals("1700000000000 46.5000000 10.4000000 1500.0\n", Host.read(live));
    }

    @Test
    public void atStartACrashReportReachesTheServerAndTheUpdateIsChecked() throws Exception {
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("user_name", "anna").commit();
        // A crash report left in the files dir before start; the server stores it under the user's
        // name with a number, crash/anna_1.txt.
        Files.write(new File(context.getFilesDir(), "crash_report.txt").toPath(), "sTracks crash\n".getBytes());
        start();
        File crash = new File(serverData, "crash/anna_1.txt");
        assertNotNull(Host.waitFor(5000, () -> crash.exists() ? "" : null));
        assertEquals("sTracks crash\n", Host.read(crash));
        File log = new File(context.getFilesDir(), "log/logfile.txt");
        // Reading the log throws while the file does not exist yet; the catch returns null so the
        // wait goes on instead of failing.
        assertNotNull(Host.waitFor(5000, () -> {
            try {
                return Host.read(log).contains("remote_version = 1.0") ? "" : null;
            } catch (Exception e) {
                return null;
            }
        }));
    }

    @Test
    public void theLogViewerCrashReportAppInfoAndLivePageShowTheirData() throws Exception {
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("user_name", "anna").commit();
        start();
        // The crash report is rewritten before each item. The log viewer must then show the
        // activity's start entry, and the crash report viewer the exception name that was written.
        for (String item : new String[] { "Log File", "Crash Report" }) {
            java.nio.file.Files.write(screen.crashReportFile.toPath(), "java.lang.IllegalStateException".getBytes());
            Host.choose(screen.mainMenu, item);
            TextView log = (TextView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
            assertTrue(log.getText().toString().contains(item.equals("Log File") ? "ACTIVITY INIT" : "IllegalStateException"));
        }
        Host.choose(screen.mainMenu, "App Info");
        // App Info opens the system's details screen for this package, named by a package: URI.
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.cyratia.stracks_full", info.getDataString());
        Host.choose(screen.mainMenu, "Live Page");
        // The live page URL carries the stored user name, which is still set after both menu
        // items.
        assertEquals(screen.serverUrl + "/biking/anna/create_page.cgi?cmd=prof2&trk=live",
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(screen.userName.isEmpty());
    }
}
