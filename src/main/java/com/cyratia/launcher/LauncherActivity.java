/*
 * Shows a timed splash screen that plays a chime, spins an image and fills a progress bar over
 * totalDuration milliseconds, then starts the main screen through an intent action carrying the
 * build time. onCreate opens a launcher log file first, and if this app's task already holds more
 * than one activity it forwards at once with no splash. A worker thread advances the shared
 * progress field in 25 ms steps, and a touch cuts it short by setting progress to the end and
 * interrupting the thread. onDestroy clears the volatile ready flag so a worker still running does
 * not launch, then frees the player and the log writer.
 */
package com.cyratia.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.stracks_full.R;

import com.cyratia.share.storage.StorageDirs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//*************************************************************************************
//
//	LauncherActivity
//
//
//*************************************************************************************

public class LauncherActivity extends Activity
{
	/**
	 * Written by onDestroy on the UI thread and read by the worker; volatile so the worker sees
	 * the change.
	 */
	volatile boolean ready = true;
	/**
	 * Also the progress bar's maximum, so progress counts milliseconds directly: 3000 / 25 gives
	 * 120 steps.
	 */
	int totalDuration = 3000;
	int startDelay = 500;		// spinner starts  xx msecs after progress bar
	int tailTime = 250;		// spinner continues xx msecs after progress bar
	/**
	 * Shared between the worker loop and the touch handler.
	 */
	int progress = 0;
	/**
	 * Epoch milliseconds from the APK's classes.dex entry; stays 0 when that lookup fails.
	 */
	long buildTime = 0;
	String buildTimeText = "";
	ProgressBar progressBar;
	ImageView spinnerView;
	MediaPlayer chimePlayer = null;
	Thread startupThread;
	
	File baseDir = null;
	File traceDir = null;
	File logFile = null;
	/**
	 * Null when the file could not be opened, in which case logEvent writes to logcat only.
	 */
	BufferedWriter logWriter = null;

	/*-------------------------------------------
	logEvent
	
	-------------------------------------------*/
	private void logEvent(String msg)
	{
		// Logcat always gets the message; the file copy needs an open writer.
		Log.v("sTracksLog", "launcher: " + msg);
		if (logWriter == null) return;
		try
		{
			// An empty message still writes a line break, giving a blank line.
			if (msg.length() > 0)	logWriter.write(msg);
			logWriter.newLine();
			// Flushing each line keeps the file current even if the process ends before onDestroy
			// closes it.
			logWriter.flush();
		}
		catch (IOException e)								{ }
	}

	/*-------------------------------------------
	showToast
	
	-------------------------------------------*/
	private void showToast(String msg)
	{
		CharSequence text = msg;
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/*-------------------------------------------
	launchTracks
	
	-------------------------------------------*/
	private void launchTracks()
	{
		Bundle bundle = new Bundle();
		bundle.putLong("build_time", buildTime);			// long value
		// Implicit intent by action string; build_time travels as a long extra.
		Intent intent = new Intent("com.cyratia.main.sTracksActivity");
		intent.putExtras(bundle);
		startActivity(intent);	
	}

	/*-------------------------------------------
	onCreate
	
	-------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		/////////////
		// create
		/////////////
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setTitle("Launching");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launcher);

		// If the sTracks folder does not exist, the FileWriter below throws and logging falls back
		// to logcat.
		baseDir = StorageDirs.getStorageDir();
		traceDir = new File(baseDir, "sTracks");
		logFile = new File(traceDir, "launcher.txt");
        
        chimePlayer = MediaPlayer.create(this, R.raw.theetone);
        chimePlayer.setVolume(0.1f,0.1f);
        
		// false truncates the log, so it holds only the latest launch.
		try { logWriter = new BufferedWriter(new FileWriter(logFile, false)); }
		catch (Exception e)									{ logWriter = null; }

		logEvent("onCreate");

		/////////////////////////////////////////////////////////////
		// check running activities to see if detour is necessary
		/////////////////////////////////////////////////////////////
		int activity_count = 0;
		int running_count = 0;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task the caller may see; only the first task whose base
		// package matches is read.
		List<RunningTaskInfo> runningTasks = manager.getRunningTasks(Integer.MAX_VALUE); 
		for (RunningTaskInfo taskInfo : runningTasks)
		{
			String packageName = taskInfo.baseActivity.getPackageName();
			if  (packageName.equals("com.cyratia.stracks_full"))
			{
				activity_count = taskInfo.numActivities;
				running_count = taskInfo.numRunning;
				break;
			}
		}	// end loop through running tasks
		logEvent("activities: " + activity_count + "   running: " + running_count);
		// The launcher counts as one activity, so a count of 2 or more means the main screen is
		// already stacked; the splash is skipped and the launcher closes itself.
		if (activity_count > 1)
		{
			logEvent("skip start animation");
			launchTracks();
			finish();
			return;
		}	// end if more than one activity

	
		////////////////
		// extract info
		////////////////
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		@SuppressWarnings("unused") int screenWidth = point.x;
		@SuppressWarnings("unused") int screenHeight = point.y;
		
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		String programTitle = getString(R.string.app_name);
		long archiveTime = 0;
		String versionName = "";
		try
		{
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			// The build time is the modification time of the classes.dex entry inside the
			// installed APK.
			ZipFile zFile = new ZipFile( appInfo.sourceDir );
			ZipEntry zEntry = zFile.getEntry("classes.dex");
			zFile.close();
			archiveTime = zEntry.getTime();
    		PackageInfo	packageInfo = packageManager.getPackageInfo(packageName, 0);
    		versionName = packageInfo.versionName;
		}
		catch (Exception e) {	}
		
		buildTime = archiveTime;	
		DateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd  HH:mm:ss" );
		// Formatted in the device's default time zone.
		buildTimeText = dateFormat.format(buildTime);
		
		spinnerView = ((ImageView) findViewById(R.id.imageview01));
		spinnerView.bringToFront();
		// One full turn about the image's own center.
		Animation rotation = new RotateAnimation(
				0.0f, 360.0f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Starts 500 ms after the bar and lasts 3000 - 500 - 250 = 2250 ms, so it stops 250 ms
		// before the bar fills; one pass, and the image returns to its start angle.
		rotation.setStartOffset(startDelay);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(totalDuration - startDelay - tailTime);
		rotation.setRepeatCount(0);
		rotation.setFillAfter(false);
		spinnerView.setAnimation(rotation);
		
		progressBar = ((ProgressBar) findViewById(R.id.progress01));
		progressBar.setMax(totalDuration);
		
		((TextView) findViewById(R.id.build_time)).setText("Build Time  " + buildTimeText);
		((TextView) findViewById(R.id.program_title)).setText(programTitle + " - " + versionName);

		////////////////////
		// start thread
		////////////////////
		startupThread = new Thread()
		{
			@Override
			public void run()
			{
				// Each 25 ms sleep adds 25, and an interrupt jumps progress to the end so the loop
				// exits on its next check.
				progress = 0;
				while(progress < totalDuration)
				{
					progress += 25;
					progressBar.setProgress(progress);
					try { sleep(25); }
					catch (InterruptedException e)		{ progress = totalDuration; }
				}
				// This runs on the worker thread once the loop ends, whether it ran to the end,
				// was interrupted or was cut short by a touch, unless the launcher was closed.
				if (ready) launchTracks();
			}
		};
		
		////////////
		// go
		////////////
		chimePlayer.start();
		// The chime and the progress thread start together.
		startupThread.start();
	}
	
	/*-------------------------------------------
	onTouchEvent
	
	-------------------------------------------*/
    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			// Only ACTION_DOWN ends the splash early; returning true consumes every touch event.
			progress = totalDuration;
			// The worker's own step may overwrite progress; the interrupt ends its sleep as well.
			if (startupThread != null) startupThread.interrupt();
		}
		return true;
    }  

	/*-------------------------------------------
	onDestroy
	
	-------------------------------------------*/
	@Override
	protected void onDestroy()
	{
		// Logged before the writer closes so this event still reaches the file.
		logEvent("onDestroy");
		// Cleared before the resources are freed, so a worker finishing afterwards skips
		// launchTracks.
		ready = false;
		chimePlayer.release();
		try { if (logWriter != null) logWriter.close(); }
		catch (IOException e)								{ }
		logWriter = null;
		super.onDestroy();
	}

	/*-------------------------------------------
	onRestart
	
	-------------------------------------------*/
	@Override
	protected void onRestart()
	{
		// This and the remaining lifecycle callbacks only record the event and pass through to the
		// superclass.
		logEvent("onReStart");
		super.onRestart();
	}

	/*-------------------------------------------
	onStart
	
	-------------------------------------------*/
	@Override
	protected void onStart()
	{
		logEvent("onStart");
		super.onStart();
	}

	/*-------------------------------------------
	onResume
	
	-------------------------------------------*/
	@Override
	protected void onResume()
	{
		logEvent("onResume");
		super.onResume();
	}

	/*-------------------------------------------
	onPause
	
	-------------------------------------------*/
	@Override
	protected void onPause()
	{
		logEvent("onPause");
		super.onPause();
	}

	/*-------------------------------------------
	onStop
	
	-------------------------------------------*/
	@Override
	protected void onStop()
	{
		logEvent("onStop");
		super.onStop();
	}

}
