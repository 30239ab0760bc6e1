/*
 * Holds the main screen's state shared by every level of the activity: server choice lists,
 * language labels, settings with their defaults, views, sensor and track readings, file locations
 * and helper objects. Subclasses supply the abstract methods, and sTracksLayout reads these fields
 * to build its pages and format field values. The main-looper handler is the one queue for work
 * that must reach the UI thread: toasts, the backlight release and delayed button actions tagged
 * with ACTION_TOKEN. The small helpers format numbers in a fixed locale, convert between dp and
 * pixels, log, vibrate and open the one preferences file.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.BroadcastReceiver;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialog.DialogBuilder;
import dialog.IconMenu;
import map.MapOverlay;
import update.Updater;

/**
 * The main screen's state: settings, labels, views and what the data service reports, with the
 * helpers that every level of the activity uses.
 */
public abstract class sTracksRoot extends Activity {

	// -----------------------------------------------------------
	// servers and edition
	// -----------------------------------------------------------
	public static String[] serviceServers = { "https://stracks.example/service" };
	/**
	 * The choice lists for each server kind; the per-user server settings further down start from
	 * element 0 of each.
	 */
	public static String[] serviceServerNames = { "stracks.example" };
	public static String[] wpServers = { "https://stracks.example/waypoints" };
	public static String[] wxServers = { "https://tilecache.rainviewer.com/v2/radar/" };
	public static String[] demServers = { "https://stracks.example/srtm3" };
	public static int playStore = 0;
	public static int mapRestriction = 0;

	// -----------------------------------------------------------
	// labels (loadLabels sets them for the language)
	// -----------------------------------------------------------
	String aboutLabel, accountLabel, addressLabel, altitudeTitle, archiveLabel, backlightTimeoutLabel,
			barChartLabel, baroLabel, birthDateLabel, brightnessLabel, buttonsLabel, calibrateLabel,
			cancelLabel, cityLabel, dataPagesLabel, dialogStyleLabel, displayLabel,
			durationLabel, elevationDataLabel, expertTitle, externalSdLabel, fieldsConfigLabel, filterLabel,
			heartRateLimitLabel, heightLabel, helpLabel, imperialLabel, keysLabel, languageLabel,
			loadingTitle, loginLabel, logoutLabel, mapConfigLabel, mapTitle, mapTypeLabel, maxHeartRateLabel,
			menuStyleLabel, metricLabel, noAccountLabel, noAntMessage, noMapLabel, offLabel, okLabel, pagesLabel,
			pointWidthLabel, recordingLabel, recordingModeLabel0, recordingModeLabel1, resetLabel,
			searchLabel, sensorsLabel, serverTitle, settingsLabel, srtm3Label, srtm3LayerLabel,
			statisticsLabel, streetLabel, styleTitle, trackConfigLabel, trackWidthLabel,
			userDataLabel, voiceConfigLabel, waypointsLabel, weightLabel, autoStartText, programTitle;
	public String timeLabel, distanceLabel, speedLabel, altitudeLabel, heartrateLabel, cadenceLabel, powerLabel,
			courseLabel, systemLabel, fieldLabel;
	/**
	 * One name per field id 0..74, the same ids that fieldValue handles and fieldIds holds.
	 */
	public String[] fieldNames = new String[75];
	/**
	 * modeNames is indexed by action code in actionName, so it must be at least as long as the
	 * highest code that is to show a name.
	 */
	String[] keyNames, modeNames, pageNames;

	// -----------------------------------------------------------
	// settings (savePreferences writes them all)
	// -----------------------------------------------------------
	String language = "English";
	/**
	 * 1 selects miles and feet in km and alt; any other value keeps kilometres and metres.
	 */
	int imperialUnits = 0;
	boolean showHelp = true, advancedMode = false, autoStart = false;
	int recordingMode = 0, lapMode = 0, lapTime = 10, lapDistance = 5;
	float ascentFilter = 3.0f, accuracyFilter = 30.0f, pointMinDist = 5.0f, calibrationDist = 50.0f, simplifyEps = 0.0f;
	float defaultAscentFilter = 3.0f, defaultCalibrationDist = 50.0f;
	/**
	 * backlightTimeout is in milliseconds for Handler.postDelayed; 0 keeps the screen on with no
	 * release.
	 */
	long breakLimit = 90000, backlightTimeout = 0, birthDate = 0;
	int simplifyBound = 0, altitudeMode = 0, chartAltitudeSource = 0;
	int brightness = 0, interactionTimeout = 5, dialogStyle = 0, menuStyle = 0;
	float weight = 75.0f, height = 178.0f;
	int maxHeartRate = 185, heartRateLimit = 160;
	int trackWidth = 6, trackBorderWidth = 9, pointWidth = 10, trackColor = 0xffc00000, positionColor = 0xff0000c0,
			courseColor = 0xff008000, trackBuffer = 100000;
	/**
	 * Margin and radius are in dp and converted with dpToPx; dataFieldBorder is used directly as a
	 * stroke width in pixels.
	 */
	int defaultDataFieldBorder = 2, dataFieldMargin = 0, dataFieldRadius = 0, dataFieldBorder = 2;
	int mapMode = 0;
	boolean useBarometer = true, useSrtm3 = true, useExternalSd = false;
	boolean showWaypoints = true, showSrtm3 = false, showCalibrationPoints = false, showCourse = true,
			showDistance = false, showHome = true, showTrack = true, showReleaseNotes = false, liveTracking = false;
	boolean fullVersion = true;
	String tileSource = "OSM Road", offlineMapName = "", webExtraUrl = "";
	/**
	 * These initializers run after the static lists are set, so each setting starts at the first
	 * entry of its list.
	 */
	String demServer = demServers[0], serviceServer = serviceServers[0], serviceServerName = serviceServerNames[0],
			wpServer = wpServers[0], wxServer = wxServers[0];
	String userName = "", password = "", serverHost = "stracks.example", serverUrl = "https://stracks.example",
			updateUrl = "https://stracks.example/update", develUpdateUrl = "https://stracks.example/update/devel";
	String stravaToken = "", stravaAthlete = "";
	String heartrateSensorId = "", powerSensorId = "", cadenceSensorId = "";
	Location homeLocation = null;

	/** Button slots: 1..3 screen buttons, 4..5 menu keys, 6..7 short and long click, 8..9 volume keys, 10 double click. */
	static final int[] DEFAULT_BUTTON_ACTIONS = { 3, 4, 1, 3, 16, 0, 0, 2, 8, 9, 12 };
	/**
	 * A copy, so reassigning a slot never changes the defaults. Example: buttonActions[2] starts
	 * as 1, so button 2 shows "Start" or "Stop".
	 */
	int[] buttonActions = DEFAULT_BUTTON_ACTIONS.clone();
	/** Actions offered for a button, in the dialog's order (modeNames names them by code); the last one is "none". */
	int[] actionCodes = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0 };

	// pages: 0..2 data pages, 3 map, 4 bar charts, 5..8 line charts (altitude, heart rate, power, speed)
	boolean[] viewVisible = new boolean[9], defaultViewVisible = { true, true, false, true, true, true, true, false, true };
	/**
	 * The number of cells per page; only pages 0..2 have cells, and no value may exceed 12.
	 */
	int[] dataFields = new int[9], defaultDataFields = { 8, 10, 12, 0, 0, 0, 0, 0, 0 };
	/**
	 * Two alternating cell colours per page, chosen by updateCell.
	 */
	int[][] bgColors = new int[9][2], defaultBgColors = new int[9][2];
	/**
	 * Field id per data cell; initDataViews fills only the first three rows, and the rest stay 0,
	 * which fieldValue shows as an empty value.
	 */
	public int[][] fieldIds = new int[9][12];
	/**
	 * One row per data page, 12 ids each, matching the largest cell count.
	 */
	static final int[][] DEFAULT_FIELD_IDS = {
			{ 2, 1, 6, 7, 9, 10, 22, 25, 8, 3, 21, 20 },
			{ 2, 1, 6, 9, 22, 30, 33, 3, 10, 11, 7, 8 },
			{ 54, 55, 56, 57, 58, 59, 60, 1, 2, 3, 6, 9 } };

	// -----------------------------------------------------------
	// views
	// -----------------------------------------------------------
	View rootView, topPanel, infoPanel, bottomPanel, aboutLayout, aboutLogo, aboutButtons, aboutCloseButton,
			aboutProgress, menuAnchor, sensorView, stravaView, locateProgress, animatedView;
	/**
	 * Indexed like viewVisible and dataFields: 0..2 data pages, 3 map, 4 bar charts, 5..8 line
	 * charts.
	 */
	View[] pageViews = new View[9];
	TextView aboutStatusText, athleteExpires, athleteName, athleteText, altitudeChartTitle, speedChartTitle,
			heartrateChartTitle, barChart1TitleLeft, barChart1TitleRight, barChart2TitleLeft, barChart2TitleRight,
			statusText, titleText;
	LinearLayout altitudeChartPage, barChartPage, heartrateChartPage, powerChartPage, speedChartPage, mapContainer;
	RelativeLayout mapLayout;
	ImageView tileLogo;
	Button button1, button2, button3, loginButton2, loginButton2a;
	ImageButton homeButton, lockButton, menuButton, modeButton, rainButton, searchButton, zoomFitButton,
			zoomInButton, zoomOutButton;
	LineChartView altitudeChart, speedChart, heartrateChart, powerChart;
	BarChartView barChart1, barChart2;
	StracksMapView mapView;
	MapOverlay mapOverlay;
	IconMenu mainMenu;
	DialogBuilder configDialog;
	Object compassDialog = null;
	LayoutInflater inflater;
	Typeface monoFont, textFont;
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
	 * posts it.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	Context context = this;
	Activity activity = this;

	// -----------------------------------------------------------
	// state
	// -----------------------------------------------------------
	public boolean developerMode = false, screenLocked = false;
	boolean gpsAvailable = false, helpAvailable = false,
			isEmulator = false, isUpgrade = false, layoutReady = false, restartService = false, trackLoading = false;
	Object savedState;
	int antAvailable = 0, barChartMax = 30, barCount = 12, buttonHeight, buttonTextSize, calibrationSerial = 0,
			currentPage = 0, currentView = 0, displayHeightPx, displayWidthPx, realHeightPx;
	int heartrateState = 0, powerState = 0, cadenceState = 0;
	int heartrate, heartrateMax, heartrateMin, power, powerMax, hrvTime, hrvArtefacts;
	int maxSatellites = 64, newAntDevices = 0, previousVersionCode = 0, satelliteCount, satellitesUsed;
	int screenMarginTop, statusBarHeight, targetSdk, versionCode, wayPointNumber = 1;
	/**
	 * The satellite arrays have 64 slots each, the same as maxSatellites.
	 */
	int[] satConstellation = new int[64], satId = new int[64];
	float[] accelValues = new float[3], magnetValues = new float[3], satAzimuth = new float[64],
			satElevation = new float[64], satSnr = new float[64];
	boolean[] satHasAlmanac = new boolean[64], satHasEphemeris = new boolean[64], satUsedInFix = new boolean[64];
	double[] altitudes = new double[3];
	/**
	 * batteryLevel starts at -1, which fieldValue shows as "-" until a level arrives; a real level
	 * is a fraction that it multiplies by 100.
	 */
	float batteryLevel = -1, bearing, cadence, torque, sensorSpeed, sensorDistance, heartrateReserve, hrrMax, hrrMin,
			sdnn, rmssd, rmssdMax, rmssdMin, lnRmssd, hrvScore, pnn50, pressure, pressureNN, lightLevel, maxMemoryMb,
			displayHeightDp, displayWidthDp, realHeightDp, titleHeightDp = 0, clientVersion;
	double bearingSin, bearingCos;
	/**
	 * courseClosestDist starts at -9999, which fieldValue shows as "-".
	 */
	double courseLon, courseLat, courseDist, courseAscent, courseDistLeft, courseAscentLeft, courseClosestDist = -9999,
			courseTotalDist, courseTotalAscent;
	long externalFree, externalTotal, internalFree, internalTotal, lastTick, startTime = System.currentTimeMillis(),
			trackTime, buildTimeMillis, timeOffset;
	String antPluginsVersion, antRadioVersion, antUsbVersion, appName = "sTracks", appPackageName = "", bluetoothHrSensor,
			buildTime = "", countryCode = "", deviceModel = "", revision = "", versionName = "", userAgent;
	String heartrateConnectedId, powerConnectedId, cadenceConnectedId;
	String heartrateStatus = "", powerStatus = "", cadenceStatus = "";
	String heartrateBattery, powerBattery, cadenceBattery;
	String providerName = "";
	List<String> heartrateDevices = new ArrayList<>(), powerDevices = new ArrayList<>(), cadenceDevices = new ArrayList<>();
	Location courseLocation, currentLocation, lastKnownLocation;

	// the track as the screen shows it (handleLocation and onTimer keep it)
	boolean recording = false, paused = false;
	/**
	 * Distances are in metres, since km divides them by 1000 or 1609.344; a negative homeDistance
	 * shows as "-".
	 */
	double distance, lapDistanceStart, ascent, descent, maxSpeed, speed, gpsAltitude, srtm3Altitude, baroAltitude,
			altitude, homeDistance, slope;
	float heading, accuracy;
	long movingTime, lapStartTime, lapStartMoving, recordStart, pausedSince, pausedTotal;
	int lapNumber = 0, trackPoints = 0;
	/**
	 * Running sums and counts; fieldValue shows their integer quotient as the average, or 0 while
	 * a count is 0.
	 */
	long heartrateSum, heartrateCount, powerSum, powerCount, cadenceSum, cadenceCount;
	float cadenceMax;
	Location lastTrackLocation;
	boolean barChart2Cadence = false;

	// -----------------------------------------------------------
	// files
	// -----------------------------------------------------------
	File programFolder, sdRoot, filesDir, extFilesDir, externalSdRoot, externalFilesDir, mapsDir, externalMapsDir, tmpDir,
			logDir, gpsDir, exportDir, tracksDir, tracksTrashDir, tracksServerDir, coursesDir, coursesTrashDir,
			coursesServerDir, wayPointsDir, fotosDir, srtm3Dir, releaseNotesFile, gpsFile, trackFile, currentCourseFile,
			logFile, logFileSave, serviceLogFile, crashReportFile, crashReportCopy;
	/**
	 * Null while there is no log file, and log then writes only to the system log.
	 */
	BufferedWriter logWriter;

	// -----------------------------------------------------------
	// sensors and helpers
	// -----------------------------------------------------------
	SensorManager sensorManager;
	Sensor orientationSensor, pressureSensor;
	SensorEventListener orientationListener;
	SensorEventListener lightListener;
	LocationManager locationManager;
	BroadcastReceiver batteryReceiver, serviceReceiver;
	CountDownTimer tickTimer;
	Updater updater;
	ContextWrapper contextWrapper;
	AssetHelper assetHelper = new AssetHelper(this);
	Permissions permissions = new Permissions(this);
	LocationProvider provider = new LocationProvider(this);
	/**
	 * Field initializers run in declaration order, so these clients receive the values that
	 * stravaToken and wpServer hold at construction; assigning the fields later does not change
	 * what was passed here.
	 */
	strava.StravaClient stravaClient = new strava.StravaClient(this, stravaToken);
	WayPointClient wpClient = new WayPointClient(this, wpServer);

	public abstract void showWebUrlDialog();

	public abstract void savePreferences(boolean commit);

	public abstract void performAction(int slot);

	/**
	 * sTracksLayout implements this by rewriting every data cell and requesting a map redraw.
	 */
	public abstract void refresh();

	/**
	 * A null background asks the implementation for the cell's default one.
	 */
	public abstract void updateCell(int page, Drawable background, int index);

	// -----------------------------------------------------------
	public void log(String msg) {
		// Always goes to the system log; the file copy is only written once logWriter is set.
		Log.v("sTracksLog", msg);
		if (logWriter == null) return;
		try {
			logWriter.write(msg);
			logWriter.newLine();
			// Flushing after every line keeps the file current up to the last message even if the
			// process ends abruptly; write errors are swallowed so logging never throws at its
			// caller.
			logWriter.flush();
		} catch (Exception e) { }
	}

	public String format(String fmt, Object... args) {
		// A fixed locale keeps the decimal point a dot whatever the device language, so
		// format("%.2f", 1.5) is always "1.50".
		return String.format(Locale.US, fmt, args);
	}

	public int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, so 28.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public float pxToDp(int px) {
		// The inverse of dpToPx without rounding, so a round trip can be off by a fraction of a
		// dp.
		return px / getResources().getDisplayMetrics().density;
	}

	public void showToast(final String msg) {
		// Posting to the main handler lets this be called from any thread.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(sTracksRoot.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public Drawable loadDrawable(int id) {
		return getResources().getDrawable(id, getTheme());
	}

	/**
	 * Short haptic feedback, as for a long click.
	 */
	public void vibrate() {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (v == null) return;
		// A 40 ms pulse; the VibrationEffect form exists from API 26, and older systems take the
		// plain duration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
		else v.vibrate(40);
	}

	/**
	 * Cancels a button action that waits for its delay.
	 */
	public void cancelActions() {
		// Removes only callbacks and messages posted with ACTION_TOKEN, so the backlight release
		// and toasts stay queued.
		handler.removeCallbacksAndMessages(ACTION_TOKEN);
	}

	/**
	 * Matched by identity, so only posts made with this object are cancelled by cancelActions.
	 */
	static final Object ACTION_TOKEN = new Object();

	SharedPreferences preferences() {
		// Every call opens the same private file, so the code that reads settings and
		// savePreferences share one store.
		return getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
	}
}
