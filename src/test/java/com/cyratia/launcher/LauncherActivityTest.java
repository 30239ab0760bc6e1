/*
 * Tests the launcher screen: its title, build time, chime and progress bar, and that it starts the
 * main screen by action after filling the bar, or at once on a touch. When the app's task is
 * already open, a new launcher forwards at once and finishes without a second start. Every test
 * builds a fresh launcher after Host.device, and started polls for the next intent it started.
 */
package com.cyratia.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    LauncherActivity launcher;

    @Before
    public void start() throws Exception {
        Host.device();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    Intent started(long ms) throws InterruptedException {
        // Polls for up to ms milliseconds; gives null when nothing was started in that time.
        return Host.waitFor(ms, () -> shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void showsTitleChimesFillsProgressThenStartsMainScreen() throws Exception {
        assertEquals("sTracks - 1.000", ((TextView) launcher.findViewById(R.id.program_title)).getText().toString());
        // The two spaces between date and time are part of the shown label.
        String buildTime = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(Host.BUILD_TIME);
        assertEquals("Build Time  " + buildTime, ((TextView) launcher.findViewById(R.id.build_time)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(launcher.chimePlayer).getState());

        // Left alone, the launcher starts the main screen within 6 s.
        Intent main = started(6000);
        assertNotNull(main);
        assertEquals("com.cyratia.main.sTracksActivity", main.getAction());
        assertEquals(Host.BUILD_TIME, main.getLongExtra("build_time", 0));
        // The bar is full, at 3000, by the time the main screen starts.
        assertEquals(3000, launcher.progressBar.getProgress());

        String log = Host.read(new File(Environment.getExternalStorageDirectory(), "sTracks/launcher.txt"));
        // The log under external storage begins with the lifecycle calls and a count of zero
        // activities and tasks.
        assertTrue(log, log.startsWith("onCreate\nactivities: 0   running: 0\nonStart\nonResume\n"));
    }

    @Test
    public void touchStartsMainScreenAtOnce() throws Exception {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to start the main screen.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        long touched = System.currentTimeMillis();
        assertNotNull(started(6000));
        // The start comes within 1 s of the touch, before the bar has filled.
        assertTrue(System.currentTimeMillis() - touched < 1000);
        assertTrue(launcher.progressBar.getProgress() < 3000);
    }

    @Test
    public void withTheAppsTaskOpenTheMainScreenStartsAtOnceAndOnce() throws Exception {
        // The first launcher starts the main screen once, and that start is taken off the queue
        // here.
        launcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(started(2000));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task based in the app's package with two activities stands for the app being
        // open already.
        task.baseActivity = new ComponentName("com.cyratia.stracks_full", "x");
        task.numActivities = 2;
        shadowOf((ActivityManager) launcher.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A wait of 0 ms finds the start already queued by setup.
        assertNotNull(started(0));
        assertTrue(launcher.isFinishing());
        // No second start follows within 4 s.
        assertNull(started(4000));
    }
}
