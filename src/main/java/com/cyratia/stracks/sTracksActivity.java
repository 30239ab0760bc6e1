/*
 * Sets up the main screen. onCreate reads version and build data, binds the panels, measures the
 * display, loads preferences and labels and checks for the ANT radio. It then posts the track
 * resume and the menu creation, which run after it returns. Button slots and hardware keys both go
 * through performAction, which maps a slot's action code to start and stop, pause, lap, paging,
 * zoom and other actions. After every action it refreshes the buttons, title and views. Recording
 * changes are passed on to the data service with sendServiceCommand. loadTrack shows a progress
 * dialog and hands the file to TrackLoadTask.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.system.MyThread;
import com.cyratia.stracks_full.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ant.AntRadio;
import dialog.DialogBuilder;

/**
 * The main screen, started by the launcher with the action com.cyratia.main.sTracksActivity.
 */
public class sTracksActivity extends sTracksInit {

	int viewMode = 1;
	int gpsDisabled = 0;
	boolean resumeTrack = false;
	Object pendingTrack = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Without the extra the value is 0, and buildTime then formats the epoch start.
		buildTimeMillis = getIntent().getLongExtra("build_time", 0);
		buildTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(buildTimeMillis));
		appPackageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(appPackageName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			targetSdk = info.applicationInfo.targetSdkVersion;
		} catch (Exception e) { }
		// versionCode 1234 gives a clientVersion of 1.234.
		clientVersion = versionCode * 0.001f;
		revision = format("r%d", versionCode);

		// The layout must be set before any findViewById call below, or those calls find nothing.
		setContentView(R.layout.main);
		rootView = findViewById(R.id.root_view);
		topPanel = findViewById(R.id.top_panel);
		infoPanel = findViewById(R.id.info_panel);
		bottomPanel = findViewById(R.id.bottom_panel);
		menuAnchor = findViewById(R.id.menu_anchor);
		aboutLayout = findViewById(R.id.about_layout);
		aboutLogo = findViewById(R.id.about_logo);
		aboutButtons = findViewById(R.id.about_buttons);
		aboutCloseButton = findViewById(R.id.about_close_button);
		aboutProgress = findViewById(R.id.about_progress);
		aboutStatusText = (TextView) findViewById(R.id.about_status_text);
		aboutCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aboutLayout.setVisibility(View.GONE);
			}
		});

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		displayWidthPx = size.x;
		displayHeightPx = size.y;
		// getRealSize includes the system bars that getSize leaves out, so realHeightPx is at
		// least displayHeightPx.
		getWindowManager().getDefaultDisplay().getRealSize(size);
		realHeightPx = size.y;
		realHeightDp = pxToDp(realHeightPx);

		initStorageFolders();
		// gpsDir is only usable after initStorageFolders, so these two steps must stay in this
		// order.
		trackFile = new File(gpsDir, "current_track.trk");
		// Loaded before the brightness, waypoint server, labels and dialog style below, all of
		// which read the stored values.
		loadPreferences();
		BrightnessSeekListener.applyBrightness(this);
		wpClient.setServer(wpServer);
		loadLabels();
		DialogBuilder.defaultStyle = dialogStyle;
		// loadPreferences reads version_code with a default of 0, so a first install never counts
		// as an upgrade.
		isUpgrade = previousVersionCode != 0 && previousVersionCode != versionCode;
		helpAvailable = assetHelper.exists("help");
		AntRadio antRadio = new AntRadio(this);
		antAvailable = antRadio.isInstalled() ? 1 : 0;
		if (antAvailable == 1) antPluginsVersion = antRadioVersion = antRadio.version();

		// Posted runnables run after onCreate returns and in posting order, so the track resumes
		// before the menu is built.
		handler.post(new DispatchRunnable(new ResumeTrackTask(this)));
		handler.post(new Runnable() {
			public void run() {
				createMainMenu();
				applyStyle();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (tickTimer != null) tickTimer.cancel();
		try {
			// unregisterReceiver throws for a receiver that is not registered; the catch keeps
			// onDestroy going.
			if (serviceReceiver != null) unregisterReceiver(serviceReceiver);
			if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
		} catch (Exception e) { }
		if (tts != null) tts.shutdown();
		if (sensorManager != null) {
			sensorManager.unregisterListener(lightListener);
			sensorManager.unregisterListener(orientationListener);
		}
		// super.onDestroy is called last, after every listener and service handle is released.
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results without data, are ignored for every request.
		if (resultCode != RESULT_OK || data == null) return;
		if (requestCode == WAYPOINT_EDIT) storeWayPoint(data);
		if (requestCode == 9004) {
			// the list's edits: its markers, and Home.wpt as the home
			try {
				// If reading Home fails, setHome and the save are skipped, but the markers below
				// still refresh. A null home makes savePreferences remove the stored home key.
				homeLocation = WayPointListActivity.readWayPoint(wayPointsDir, "Home");
				if (mapOverlay != null) mapOverlay.setHome(homeLocation);
				savePreferences(true);
			} catch (Exception e) { }
			if (mapOverlay != null) mapOverlay.updateMarkers();
		}
	}

	/**
	 * Runs the action assigned to a button slot (buttonActions; codes as actionCodes).
	 */
	@Override
	public void performAction(int slot) {
		// buttonActions holds one action code per slot, and slot must index it. Code 0 and unknown
		// codes do nothing here but still refresh below.
		switch (buttonActions[slot]) {
			case 1:
				if (recording) {
					recording = false;
					// The flag is cleared locally before the service is told, so the buttons
					// update at once.
					sendServiceCommand("stop", null, null);
				} else {
					startTracking();
				}
				break;
			case 2:
				if (recording) {
					// Pausing has an effect only while recording; otherwise this action does
					// nothing.
					paused = !paused;
					// the first fix after the pause starts a new segment
					lastTrackLocation = null;
					zoneTime = 0;
					// Pause time adds up across pauses. For example, pausing at 100000 ms and
					// resuming at 160000 ms adds 60000 to pausedTotal.
					if (paused) pausedSince = android.os.SystemClock.elapsedRealtime();
					else pausedTotal += android.os.SystemClock.elapsedRealtime() - pausedSince;
					sendServiceCommand(paused ? "pause" : "resume", null, null);
				}
				break;
			case 3:
				// the service marks the lap in its next trackpoint, which calls newLap
				if (recording) sendServiceCommand("lap", null, null);
				break;
			// Wraps to the first page: with 5 pages, (4 + 1) % 5 = 0.
			case 4: showView((viewPager.getCurrentItem() + 1) % pager.getCount()); break;
			// Adding the count keeps the value non-negative: at page 0 of 5, (0 + 5 - 1) % 5 = 4.
			case 5: showView((viewPager.getCurrentItem() + pager.getCount() - 1) % pager.getCount()); break;
			case 6: if (mainMenu != null) mainMenu.show(0, 0); break;
			case 7:
				// Every page of type 3 is shown in turn, so the last one found is the page left on
				// screen.
				for (int i = 0; i < pager.getCount(); i++) if (getPageType(i) == 3) showView(i);
				break;
			case 8: mapView.zoomIn(); break;
			case 9: mapView.zoomOut(); break;
			case 10: screenLocked = !screenLocked; showToast(screenLocked ? "Lock" : "Unlock"); break;
			case 11: createWayPoint("Waypoint " + wayPointNumber, true); break;
			case 12: new DispatchRunnable(new LocationFixTask()).run(); break;
			case 13: if (homeLocation != null) mapView.animateTo(homeLocation); break;
			case 14: showTrackStatistics(); break;
			case 15:
				if (mapView.radarAnimationRunning()) mapView.stopRadarAnimation();
				else mapView.startRadarAnimation();
				break;
			case 16: if (mainMenu != null) mainMenu.onItemClick(6); break;
		}
		// These run after every action, including those that changed nothing.
		updateButtons();
		updateTitle();
		refresh();
	}

	/**
	 * A touch keeps the screen on again (see keepScreenOn).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the finger's first contact counts, and only once layoutReady is set; the event is
		// always passed on.
		if (event.getAction() == MotionEvent.ACTION_DOWN && layoutReady) keepScreenOn(true);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The phone's keys run their slots' actions (Back, Menu, Search, Volume + and -: slots 0, 4, 5,
	 * 8 and 9) unless the screen is locked; a key without an action, and Back while not recording
	 * (EXIT/LAP), do what Android does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int slot = keyCode == KeyEvent.KEYCODE_BACK ? 0 : keyCode == KeyEvent.KEYCODE_MENU ? 4
				: keyCode == KeyEvent.KEYCODE_SEARCH ? 5 : keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 8
				: keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 9 : -1;
		// For example, Volume Up with action 0 changes the system volume as usual. Back passes to
		// Android while not recording, whatever its action.
		if (slot < 0 || buttonActions[slot] == 0 || (slot == 0 && !recording)) return super.onKeyDown(keyCode, event);
		if (!screenLocked) performAction(slot);
		// A key with an action is consumed even while the screen is locked, so a locked screen
		// ignores it instead of passing it to Android.
		return true;
	}

	/**
	 * Loads a saved track (the gps file format: name, gps status, then points) onto the map and
	 * the charts.
	 */
	@Override
	void loadTrack(File file) {
		String name = TrackFile.readName(file);
		DialogBuilder builder = new DialogBuilder(this);
		View layoutView = builder.setLayout(R.layout.dialog_progress);
		builder.setTitle(loadingTitle);
		((TextView) layoutView.findViewById(R.id.progress_text)).setText(name);
		builder.show();
		// The same file serves as both track and source file, and resume is false. A 5000000-byte
		// file gives 4882 as the progress maximum.
		new TrackLoadTask(this, file, name, false, file,
				(android.widget.ProgressBar) layoutView.findViewById(R.id.progress_bar),
				(TextView) layoutView.findViewById(R.id.progress_value), (int) (file.length() / 1024), builder).start();
	}
}
