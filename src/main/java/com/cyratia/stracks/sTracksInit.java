/*
 * Sets up the tracking activity: the main menu, device and system probing, the broadcast and
 * sensor handlers, the page and map layout, and the storage folders. initStorageFolders sets
 * programFolder, the folder fields and the log writer. logSystemInfo reads programFolder and
 * releaseNotesFile, then fills inflater, the display sizes in dp, maxMemoryMb, pressureSensor and
 * lastKnownLocation. initLayout and createMainMenu depend on those values, so the three setup
 * methods must run in that order. At run time, data arrives mainly through serviceReceiver. It
 * copies tracking-service broadcasts into inherited fields and drives handleLocation and onTimer,
 * while the sensor listeners and GNSS callbacks keep the bearing and the satellite arrays current.
 */
package com.cyratia.stracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.ChartViewVerticalLabels;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.share.system.MyThread;
import com.cyratia.stracks_full.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import dialog.DialogBuilder;
import dialog.IconMenu;
import elevation.ElevationModel;
import map.MapOverlay;
import server.ServerClient;
import update.Updater;

/**
 * Declares no fields of its own, so every method here works by reading and changing state
 * inherited from sTracksTimer and its ancestors, plus the static sTracksRoot.playStore flag.
 */
public abstract class sTracksInit extends sTracksTimer {

	
	// -----------------------------------------------------------
	@Override
	public void createMainMenu()
	// -----------------------------------------------------------
    {

		// Each click is routed by the id passed as the third argument of addItem below, not by the
		// item's position. A new menu entry therefore needs both an addItem call and a matching
		// case here; an id without a case does nothing when clicked.
		mainMenu = new IconMenu ( this)  {
			@Override
			public void onItemClick(int item_id) {
				switch (item_id) {
				
				case 1:
					// Named waypoints take their number from wayPointNumber and pass true, while
					// the Home entry passes false. What that flag changes is decided inside
					// createWayPoint.
					createWayPoint("Waypoint "+ wayPointNumber, true);
					break;

				case 2:
					createWayPoint("Home", false);
					break;

				case 3:
					// The page address is built by plain concatenation of serverUrl, userName and
					// a fixed query. An empty userName leaves an empty path segment, giving a
					// double slash.
					openUrl(serverUrl + "/biking/" + userName + "/create_page.cgi?cmd=prof2&trk=live");
					break;

				case 4:
					// The log file and the crash report open through the same viewer; only the
					// boolean argument differs between the two.
					showTextFile(logFile, false);
					break;

				case 5:
					showTextFile(crashReportFile, true);
					break;

				case 6: {
					// Builds the settings dialog as a list of eleven sub-dialog entries. The order
					// in which they are added to the list is the order they appear in, and
					// ConfigMenuClickListener receives clicks by that position.
					DialogBuilder dlg = new DialogBuilder ( sTracksInit.this ) ;
					dlg.setTitle( settingsLabel );
					dlg.setTitleIcon( R.drawable.crankset48a, new ConfigIconListener ( sTracksInit.this, dlg ) ) ;
						
					ArrayList list = new ArrayList() ;

					list.add ( new DataPagesDialog ( sTracksInit.this, dataPagesLabel ) ) ; 
					list.add ( new TrackConfigDialog ( sTracksInit.this, trackConfigLabel ) );
					list.add ( new RecordingDialog  ( sTracksInit.this,  recordingLabel )  ); 
					list.add ( new MapConfigDialog (  sTracksInit.this, mapConfigLabel ) ) ;
					list.add ( new FieldsConfigDialog (  sTracksInit.this, fieldsConfigLabel ) ) ;
					list.add ( new ButtonsConfigDialog ( sTracksInit.this,  buttonsLabel ) );
					list.add ( new UserDataDialog ( sTracksInit.this,  userDataLabel ) );
					list.add ( new VoiceConfigDialog (  sTracksInit.this, voiceConfigLabel ) ) ;
					list.add ( new DisplayConfigDialog ( sTracksInit.this,  displayLabel ) );
					list.add ( new LanguageConfigDialog ( sTracksInit.this,  languageLabel ) );
					list.add ( new ResetConfigDialog ( sTracksInit.this,  resetLabel ) );
					
					// The activity is passed twice because the adapter takes a context and a
					// separate owner argument.
					ConfigMenuAdapter adapter = new ConfigMenuAdapter (  sTracksInit.this, sTracksInit.this, R.layout.config_menu_item, list ) ;

					ListView view = dlg.getListView();
					view.setAdapter( adapter );
					view.setOnItemClickListener( new ConfigMenuClickListener ( sTracksInit.this ) ) ;
					
					dlg.setView( view );
			
					// The dialog is kept in configDialog so that code outside this switch can
					// reach it while it is open.
					configDialog = dlg;
					dlg.show() ;
					// The dismiss listener is attached only after show(); a dismiss cannot happen
					// before the dialog is shown, so no event is lost.
					dlg.setOnDismissListener ( new ConfigDialogDismissListener ( sTracksInit.this ) );
					break;
				}

				case 7:
					showCourseList();
					break;

				case 8:
					showTrackStatistics();
					break;

				case 9: {
					// The about layout is reused on every open, so its title and version text are
					// rewritten each time.
					TextView prog_title =  (TextView) aboutLayout.findViewById( R.id.program_title ) ;
					prog_title.setText( programTitle );
					
					TextView version_text = (TextView) aboutLayout.findViewById( R.id.version_text ) ;
					version_text.setText( "Version " + versionName + " / " + revision );
					
					// The logo, buttons and close button are made visible and the progress bar and
					// status text are cleared, so state left over from an earlier showing is not
					// displayed again.
					aboutLogo.setVisibility( View.VISIBLE );
					aboutButtons.setVisibility( View.VISIBLE );
					aboutCloseButton.setVisibility( View.VISIBLE );
					
					aboutProgress.setVisibility( View.GONE );
					aboutStatusText.setText("");
					// Showing is posted to the handler instead of done inline, so it runs on a
					// later pass of the message loop after these view changes.
					handler.post ( new ShowAboutRunnable ( sTracksInit.this, true ) );	
					
					break;
				}

				case 10:
					startCalibration();
					break;

				case 11:
					showTracks();
					break;

				case 12: {
					log("Start Waypoint List");

					// The waypoint list runs as a separate activity with its own copy of the
					// server, credentials, language, dialog style and elevation server settings.
					// Request code 9004 identifies its result when it returns through
					// onActivityResult.
					Intent intent1 = new Intent( context, WayPointListActivity.class );

					String fpath = wayPointsDir.getPath();

					intent1.putExtra("extra_server_host", serverHost);
					// The port is a fixed 9667, the same value the crash report client uses in
					// initLayout; it is not taken from serverHost.
					intent1.putExtra("extra_server_port", 9667);
					intent1.putExtra("extra_file_path", fpath);
					intent1.putExtra("extra_user_name", userName);
					intent1.putExtra("extra_password", password);
					intent1.putExtra("extra_language", language);
					intent1.putExtra("extra_dialog_style", dialogStyle);
					intent1.putExtra("extra_srtm3_url", demServer);

					startActivityForResult(intent1, 9004);
					break;
				}

				case 13: {
					// sensorView is set when this dialog opens, so while it is non-null a second
					// press of the menu item does nothing.
					if (sensorView != null)	break;
					
					DialogBuilder dialog_ant = new DialogBuilder( sTracksInit.this );

					// The dialog cannot be cancelled by touching outside it; a back press goes to
					// SensorDialogBackListener instead.
					dialog_ant.setCancelable( false ) ;
					dialog_ant.setTitle( "ANT+ "+ sensorsLabel  );
					
					dialog_ant.setOnBackListener( new SensorDialogBackListener ( sTracksInit.this ) ) ;

					if ( helpAvailable )
						dialog_ant.setHelpIcon (R.drawable.help48, new SensorHelpListener ( sTracksInit.this ) ) ;

					View view = dialog_ant.setLayout ( R.layout.dialog_config_sensors ) ;

					TextView service1_text = (TextView) view.findViewById( R.id.service_text1 );
					service1_text.setText( "ANT+ Plugins Service  " );
					// Each service line shows its version in dark text when the version string is
					// known, and "not installed." in red when it is null.
					if ( antPluginsVersion != null ) {
						service1_text.setTextColor(0xff111111);
						service1_text.append( antPluginsVersion );
					} else {
						service1_text.setTextColor(0xffa00000);
						service1_text.append( "not installed." );
					}

					TextView service2_text = (TextView) view.findViewById( R.id.service_text2 );
					service2_text.setText("ANT+ Radio Service  " );
					if ( antRadioVersion != null ) {
						service2_text.setTextColor(0xff111111);
						service2_text.append( antRadioVersion );
					} else {
						service2_text.setTextColor(0xffa00000);
						service2_text.append( "not installed." );
					}

					TextView service3_text = (TextView) view.findViewById( R.id.service_text3 );
					service3_text.setText( "ANT+ USB Service  " );
					service3_text.setTextColor(0xff111111);
					// The USB service line has three outcomes: the version when known, "not
					// installed." only when antAvailable is 0, and otherwise the line is hidden
					// entirely.
					if ( antUsbVersion != null ) {
						service3_text.append( antUsbVersion );
					} else 	if ( antAvailable == 0 )	{
						service3_text.append( "not installed." );
					} else 	{
						service3_text.setVisibility( View.GONE);
					}

					TextView ant1_text =  (TextView) view.findViewById( R.id.sensor1_text       );
					TextView	ant1_id =   (TextView) view.findViewById( R.id.sensor1_text_id    );
					TextView	ant1_s   =  (TextView) view.findViewById( R.id.sensor1_status     );
					TextView ant1_bat =   (TextView) view.findViewById( R.id.sensor1_battery    );
					Button 	ant1_btn =    (Button) view.findViewById( R.id.sensor1_button1    );

					TextView	ant2_text = (TextView) view.findViewById( R.id.sensor2_text       );
					TextView	ant2_id   = (TextView) view.findViewById( R.id.sensor2_text_id    );
					TextView	ant2_s    = (TextView) view.findViewById( R.id.sensor2_status     );
					TextView ant2_bat  =  (TextView) view.findViewById( R.id.sensor2_battery    );
					Button 	ant2_btn =    (Button) view.findViewById( R.id.sensor2_button1    );
					Button 	ant2_calibrate_btn =    (Button) view.findViewById( R.id.sensor2_button2    );
					Button 	ant2_zero_btn =    (Button) view.findViewById( R.id.sensor2_button3    );

					TextView	ant3_text = (TextView) view.findViewById( R.id.sensor3_text       );
					TextView ant3_id  =   (TextView) view.findViewById( R.id.sensor3_text_id    );
					TextView ant3_s  =   (TextView) view.findViewById( R.id.sensor3_status     );
					TextView ant3_bat  =  (TextView) view.findViewById( R.id.sensor3_battery    );
					Button 	ant3_btn =    (Button) view.findViewById( R.id.sensor3_button1    );
					
					// One Timer is shared by the five scan and calibration listeners and by the
					// dismiss listener, which all receive the same instance.
					final Timer	ant_timer = new Timer () ;
					

					ant1_text.setText( heartrateLabel );
					ant1_id.setText( heartrateSensorId );

					ant2_text.setText( powerLabel );
					ant2_id.setText( powerSensorId );

					ant3_text.setText( cadenceLabel );
					ant3_id.setText( cadenceSensorId );

					// Each scan listener also gets its sensor's status TextView, so it can write
					// into that view directly.
					ant1_btn.setOnClickListener ( new HeartrateScanListener (sTracksInit.this, ant_timer, ant1_s) ) ;
					ant2_btn.setOnClickListener ( new PowerScanListener (sTracksInit.this, ant_timer, ant2_s) ) ;
					ant3_btn.setOnClickListener ( new CadenceScanListener (sTracksInit.this, ant_timer, ant3_s) ) ;
					ant2_calibrate_btn.setOnClickListener ( new PowerCalibrationListener (sTracksInit.this, ant_timer) ) ;
					ant2_zero_btn.setOnClickListener ( new PowerAutoZeroListener (sTracksInit.this, ant_timer) ) ;


					dialog_ant.setPositiveButton( okLabel, new SensorDialogOkListener ( sTracksInit.this ) ) ;
					dialog_ant.setNegativeButton( "Reset", new SensorResetListener ( sTracksInit.this ) ) ;
					dialog_ant.setOnDismissListener( new SensorDialogCloseListener ( sTracksInit.this, ant_timer ) ) ;

					dialog_ant.show() ;
					// sensorView is assigned after show() and before the updateSensorNView calls,
					// which fill the three rows of this layout.
					sensorView = view ;


					updateSensor1View() ;
					updateSensor2View() ;
					updateSensor3View() ;
					
					// antAvailable becomes 0 in serviceReceiver when a sensor stops with
					// DEPENDENCY_NOT_INSTALLED or ADAPTER_NOT_DETECTED. Only in that case is the
					// installation check run.
					if ( antAvailable == 0 )
						checkAntInstallation();

					break;
				}

				case 14: {
					DialogBuilder dialog_acc = new DialogBuilder( sTracksInit.this );

					// The help page for the dialog is loaded from the accounts.html asset.
					initContentWebview ( dialog_acc, "accounts.html" );
							
					dialog_acc.setTitle( "Accounts"  );	
					

					dialog_acc.setTitleIcon(R.drawable.crankset48a, new AccountsIconListener ( sTracksInit.this, dialog_acc ) ) ;

					View v = dialog_acc.setLayout( R.layout.dialog_config_accounts ) ;
					// The accounts layout is kept in a field so code outside this switch can find
					// its views while the dialog is open.
					stravaView = v ;

					LinearLayout account_layout = (LinearLayout) v.findViewById( R.id.layout_account1);
					// When playStore is 1, the first account section is hidden and the first login
					// button below is greyed out and disabled.
					if ( sTracksRoot.playStore == 1 )
						account_layout.setVisibility( View.GONE);

					TextView acc_text = (TextView) v.findViewById( R.id.user_text);
					
					CheckBox check_box = dialog_acc.findCheckBox( R.id.checkbox_live ) ;
					check_box.setText( "  Live Tracking" ) ;
					check_box.setChecked( liveTracking ) ;
					check_box.setOnCheckedChangeListener( new LiveTrackingListener ( sTracksInit.this ) );
					// An empty userName means no account is set. The account text then shows
					// noAccountLabel and the live tracking checkbox is hidden.
					if ( userName.equals( "") ){
						acc_text.setText (noAccountLabel) ;
						check_box.setVisibility( View.GONE );
					} else {
						acc_text.setText (accountLabel) ;
						check_box.setVisibility( View.VISIBLE );
					}


										
					TextView user_name = (TextView) v.findViewById( R.id.user_name);
					user_name.setText ( userName );

					athleteText = (TextView) v.findViewById( R.id.athlete_text);
					athleteText.setText ( accountLabel ) ;

					// athleteName shows a " ... " placeholder until updateAthleteInfo fills in the
					// real value.
					athleteName = (TextView) v.findViewById( R.id.athlete_name);
					athleteName.setText ( " ... " );

					athleteExpires = (TextView) v.findViewById( R.id.athlete_expires);
					athleteExpires.setText ( "" );

					loginButton2 = (Button) v.findViewById( R.id.button_login2);
					loginButton2a = (Button) v.findViewById( R.id.button_login2a);
					// updateAthleteInfo runs after all four athlete fields and both second login
					// buttons are assigned, because it works through those fields.
					updateAthleteInfo() ;

					
					Button login_button = (Button) v.findViewById( R.id.button_login1);
					// The first login button has three states: disabled and grey for the store
					// build, a green login label without a user, and a red logout label with one.
					if ( sTracksRoot.playStore == 1 ) {
						login_button.setTextColor( 0xffcccccc );
						login_button.setEnabled( false );

					} else if ( userName.equals( "") ){
						login_button.setText (loginLabel) ;
						login_button.setTextColor( 0xff008020 );
					} else {
						login_button.setText (logoutLabel) ;
						login_button.setTextColor( 0xffa00000 );
					}
	

					
					dialog_acc.show() ;
					
					// The click listeners are attached after show(). LoginClickListener receives
					// the dialog, the button and both text views so it can update them after a
					// login or logout.
					login_button.setOnClickListener ( new LoginClickListener ( sTracksInit.this, dialog_acc, login_button, acc_text, user_name ) );
					loginButton2.setOnClickListener ( new AthleteLoginListener ( sTracksInit.this ) );
					loginButton2a.setOnClickListener ( new AthleteLogoutListener ( sTracksInit.this ) );
					
					break;
				}
									
				case 15:
					showArchive(null) ;
					break;
			
				case 16: {

					// Opens the system details screen for this package; the "package:" scheme is
					// what ACTION_APPLICATION_DETAILS_SETTINGS expects.
					Uri uri = Uri.parse("package:" + appPackageName) ;

					Intent sintent = new Intent(
							android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri) ;
						startActivity ( sintent );
					break;
				}
									
				case 17: {
					
					// The file picker starts at programFolder, which initStorageFolders sets to
					// the internal files directory.
					Intent intent2 = new Intent( sTracksInit.this, FilePickerActivity.class);
					intent2.putExtra( "file_path", programFolder.getPath() );
					startActivity( intent2 );
					
					break;
				}
					
				}
			}
		};
		
		// The popup is anchored to the menu_anchor view and is 225 dp wide.
		View anchor = findViewById ( R.id.menu_anchor ) ;
		
		mainMenu.setAnchor( anchor );
		mainMenu.setWidth ( dpToPx(225) ) ;
		// Displays taller than 500 dp get no offset. Shorter ones are shifted down by the full
		// display height minus 40 dp. For example, 800 px at a scale of 2 px per dp is 400 dp, so
		// the offset is 800 − 80 = 720 px.
		if ( displayHeightDp > 500 ) {
			mainMenu.setOffset( 0 );
		} else {
			mainMenu.setOffset( displayHeightPx - dpToPx(40) );
		}
		// Items appear in the order added here; their ids deliberately differ from that order, and
		// each id must match a case in onItemClick above.
		mainMenu.addItem( aboutLabel, R.drawable.crankset48b, 9 );
		mainMenu.addItem( waypointsLabel, R.drawable.archive32, 12 );
		mainMenu.addItem( archiveLabel, R.drawable.archive32, 15 );
		mainMenu.addItem( "Tracks", R.drawable.archive32, 11 );
		mainMenu.addItem( courseLabel, R.drawable.archive32, 7 );
		mainMenu.addItem( statisticsLabel, R.drawable.view48, 8 );

		mainMenu.addItem( sensorsLabel, R.drawable.antplus48, 13 );
		mainMenu.addItem( calibrateLabel, R.drawable.calibrate48, 10 );
		mainMenu.addItem( "Home",          R.drawable.home48a,  2 );
		mainMenu.addItem( "Waypoint",      R.drawable.location48a,  1 );
		mainMenu.addItem( "Accounts",      R.drawable.login48, 14 );
		mainMenu.addItem( "Live Page",     R.drawable.login48,  3 );
		mainMenu.addItem( settingsLabel,      R.drawable.preferences48,  6 );
		mainMenu.addItem( "App Info", R.drawable.view48, 16 );
		mainMenu.addItem( "App Folder", R.drawable.archive32, 17 );
		mainMenu.addItem( "Log File", R.drawable.view48, 4 );
		mainMenu.addItem( "Crash Report", R.drawable.help48, 5 );
	}

	
	// -----------------------------------------------------------
	public void logSystemInfo()
	// -----------------------------------------------------------
	{
		// The blank line separates this section in the log from output written earlier by
		// initStorageFolders.
		log("");
		log("ACTIVITY INIT");

		// startTime is set elsewhere, before this call; the difference shows how long startup has
		// taken so far.
		long run_msec = System.currentTimeMillis() - startTime;
		log("elapsed time: " + run_msec + " msec");

		if ( restartService ) {
			showToast("Restart Service") ;
		}

		// inflater is set here and later used by initLayout to inflate the map and chart pages, so
		// this method must run before initLayout.
		inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE)  ;	
		
		// The dp sizes derived here are read by createMainMenu for the menu offset and by
		// initLayout for the button height.
		displayWidthDp = pxToDp ( displayWidthPx ) ;
		displayHeightDp = pxToDp ( displayHeightPx ) ;
		
		// The updater gets the version as versionCode × 0.001, so a versionCode of 1793 becomes
		// 1.793f. Its errors become toasts and its messages go to the log.
		updater = new Updater ( this, programFolder, "stracks", "sTracks", versionCode*0.001f ) {
			@Override
			public void onError( String msg ) {
				showToast("Update Error: " + msg ) ;
			}
			@Override
			public void onLog( String msg ) {
				log ( msg ) ;
			}
		} ;

		updater.setRevision( revision ) ;
		updater.setUrl( updateUrl ) ;
		updater.setPrefsFile( "sTracksPrefsFile" ) ;
		
		// Developer mode depends only on the package name ending in "devel". It controls the chart
		// title buttons, the map developer flag and the developer update path.
		developerMode = appPackageName.endsWith("devel");
		if ( developerMode ) {
			showToast (" Developer ") ;
		}
		
		contextWrapper = new ContextWrapper ( this ) ;

		
		// The release notes are copied to releaseNotesFile, which initStorageFolders creates. The
		// background update thread in initLayout may show this file.
		assetHelper.copyAsset( "Release-Notes.txt", releaseNotesFile );

		monoFont = Typeface.MONOSPACE ;
		textFont = assetHelper.loadFont ( "Roboto-Regular.ttf" ) ;
	
		// On API 17 and later the user agent comes from WebSettings. Older devices create a
		// WebView to read it. Any exception leaves userAgent unchanged, and initLayout passes that
		// value to the map view.
		try { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				userAgent = WebSettings.getDefaultUserAgent(this) ;
			} else {
				userAgent = new WebView( this ).getSettings().getUserAgentString() ;
			}
		} catch ( Exception e ) { }

		
		log("");
		log("user agent: " + userAgent );
		
		log("");
		log("Manifest Permissions");
		
		PackageManager pm = getPackageManager();
		try {
			// Logs each requested permission with its "android.permission." prefix removed; for
			// example, "android.permission.INTERNET" is logged as "INTERNET". Permissions outside
			// that namespace are skipped, and any lookup failure is ignored.
			PackageInfo pi = pm.getPackageInfo(appPackageName, PackageManager.GET_PERMISSIONS);

			String[] requested_permissions = pi.requestedPermissions;
			if ( requested_permissions != null ) 
			{
				 for (String perm : requested_permissions) {
		            if (perm.startsWith("android.permission."))	{
		            	perm = perm.replace("android.permission.", "");
		            	log (perm);
		            }
		        }
			}
		} catch(Exception e) { }
		
		
		// Logs only whether the storage permission is granted. The same check, made later in
		// initStorageFolders, decides whether legacy data is copied.
		boolean granted = permissions.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if ( granted )
			log("WRITE_EXTERNAL_STORAGE: YES");
		else 
			log("WRITE_EXTERNAL_STORAGE: NO");
		log("");

		logFolder( "program_folder", programFolder );
		
		// The device's ANDROID_ID is read only so it can be written to the log below.
		String android_id = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID);
		
		
		log("");
		log("developer mode = " + developerMode );

		log("");
		log("ANDROID     " + Build.VERSION.RELEASE);
		log("SDK         " + Build.VERSION.SDK_INT);
		log("BOARD       " + Build.BOARD);
		log("BRAND       " + Build.BRAND);
		log("DEVICE      " + Build.DEVICE);
		log("DISPLAY     " + Build.DISPLAY);
		log("ID          " + Build.ID);
		log("MODEL       " + Build.MODEL);
		log("PRODUCT     " + Build.PRODUCT);
		log("TAGS        " + Build.TAGS);
		log("TIME        " + Build.TIME);
		log("");
		log("ANDROID_ID  " + android_id);
		log("");


		log("saved state =  " + savedState );
		
		log("");
		log( format ( "Display Width  %4d px / %3.0f dp", displayWidthPx, displayWidthDp ) );	
		log( format ( "Display Height %4d px / %3.0f dp", displayHeightPx, displayHeightDp ) );	
		log( format ( "Real    Height %4d px / %3.0f dp", realHeightPx, realHeightDp ) );	
		
		Configuration cf = getResources().getConfiguration();
		float fontScale = cf.fontScale;
		log("");
		log( format ( "fontScale = %.2f", fontScale ));
		
		log("");
		Runtime rt = Runtime.getRuntime();
		// maxMemoryMb is the heap limit in MB; a 268435456-byte limit gives 256.0. initLayout
		// compares it with 32 to decide whether track buffering and simplify bounds are enabled.
		maxMemoryMb = rt.maxMemory() / 1048576.0F ;
		log( format ( "Max  Memory: %5.2f MB", maxMemoryMb ));
		log( format ( "Free Memory: %5.2f MB", rt.freeMemory() / 1048576.0F ));

		
		log("");
		log("Free Space");
		
		// Total and free space are block size times block count. For example, 4096-byte blocks
		// with 1,000,000 available give 4,096,000,000 bytes, which is logged as about 3906 MB.
		File  path = Environment.getDataDirectory() ;
		StatFs stat = new StatFs(path.getPath());
		
		long totalBlocks = stat.getBlockCountLong();
		internalTotal = stat.getBlockSizeLong() * totalBlocks;
		long availableBlocks = stat.getAvailableBlocksLong();
		internalFree = stat.getBlockSizeLong() * availableBlocks;

		// The same calculation is repeated for the primary external storage directory.
		stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		totalBlocks = stat.getBlockCountLong();
		externalTotal = stat.getBlockSizeLong() * totalBlocks;
		availableBlocks = stat.getAvailableBlocksLong();
		externalFree = stat.getBlockSizeLong() * availableBlocks;
		
		float f_internal_total = internalTotal / 1048576.0F ;
		float f_internal_free  = internalFree / 1048576.0F ;

		float f_external_total = externalTotal / 1048576.0F ;
		float f_external_free  = externalFree / 1048576.0F ;

		
		log( format ( "internal:  %.0f / %.0f MB", f_internal_free, f_internal_total ) );	
		log( format ( "external:  %.0f / %.0f MB", f_external_free, f_external_total ) );	
		
		log("");


		deviceModel = Build.MODEL ;

		// The zone offset is taken at the current instant, so it includes daylight saving; a zone
		// two hours ahead gives 7200 seconds.
		java.util.Calendar calendar = new java.util.GregorianCalendar() ;
		java.util.TimeZone timeZone = calendar.getTimeZone()  ;
		long milliseconds = calendar.getTime().getTime();
		int offsetFromUTC = (int) ( timeZone.getOffset(milliseconds) / 1000) ;

		
		Locale locale = Locale.getDefault();
		// The country first comes from the default locale and is replaced by the SIM's country
		// only when the SIM reports SIM_STATE_READY.
		countryCode  = locale.getCountry();
		
		log("Locale Country Code: " + countryCode );
		
		// ... get SIM country code
		TelephonyManager tm = (TelephonyManager) getSystemService ( TELEPHONY_SERVICE);

		int SIM_state = tm.getSimState() ;

		if ( SIM_state == TelephonyManager.SIM_STATE_READY ) {
			countryCode = tm.getSimCountryIso() ;
			log("Simcard Country Code: " + countryCode );
		}



		// Imperial units default to 1 only for the country code "US", matched without regard to
		// case. A stored "imperial_units" preference always overrides that default.
		if ( countryCode.equalsIgnoreCase( "US" ) ) imperialUnits = 1 ; else imperialUnits = 0;
		imperialUnits = preferences().getInt( "imperial_units", imperialUnits );

		// Detects an emulator only by the two product names checked here.
		isEmulator = ( Build.PRODUCT.equals( "google_sdk" ) ||
				 Build.PRODUCT.equals( "sdk"));

		log("");
		log("EMULATOR = " + isEmulator );
		log("");

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		log("Sensors:");
		List< Sensor > sensor_list = sensorManager.getSensorList( Sensor.TYPE_ALL );
		for ( int i=0; i < sensor_list.size(); i++  ){
			log( format ( "Sensor-%02d: ", i  ) + sensor_list.get( i ).getName() );
		}
		log( "" );

		// pressureSensor stays null on devices without a barometer; initLayout then chooses GPS or
		// SRTM3 altitude instead.
		pressureSensor  = sensorManager.getDefaultSensor( Sensor.TYPE_PRESSURE ); 
		Sensor mMag = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD ); 
		Sensor mAcc = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ); 

		orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
		Sensor mLight = sensorManager.getDefaultSensor( Sensor.TYPE_LIGHT ); 

		
		// This listener takes values[0] of the orientation sensor directly as the bearing, with no
		// smoothing. Within this method only lightListener is registered.
		orientationListener  = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			@Override
			public void onSensorChanged(SensorEvent event) {
				 bearing = event.values[0] ;
				 if ( compassDialog != null ) updateCompass() ;
				 // Map mode 2 rotates the map view to follow the bearing; the same check is
				 // repeated in lightListener.
				 if ( mapMode == 2 ) mapView.setRotation ( bearing );
			}
		};

		// One listener handles light, accelerometer and magnetic events, telling them apart by
		// sensor type. Its magnetic path uses the stored accelerometer values, so both streams
		// must reach it for the bearing to change.
		lightListener  = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			@Override
			public void onSensorChanged(SensorEvent event) {

				// lightLevel is the raw lux value with no filtering.
				if ( event.sensor.getType() == Sensor.TYPE_LIGHT ) lightLevel = event.values[0] ;

				// low-pass filter of the raw sensor values
				if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
					for (int i = 0; i < 3; i++)
						accelValues[i] = accelValues[i] * 0.5f + event.values[i] * (1 - 0.5f);

				// Each new magnetic value is averaged 50/50 with the previous one, the same filter
				// the accelerometer uses. Starting at 0 with a steady 9.8, the value goes 4.9,
				// then 7.35, then 8.575.
				if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD )
					for (int i = 0; i < 3; i++)
						magnetValues[i] =  magnetValues[i] * 0.5f + event.values[i] * (1 - 0.5f);
				
				
				
				// The bearing is recomputed only on magnetic events, from the two filtered
				// vectors; accelerometer events only update accelValues.
				if ( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ){
					float[] rotation_matrix = new float[9];

					SensorManager.getRotationMatrix(rotation_matrix, null, accelValues, magnetValues );

					float[] angle = new float[3];
					// bearing = angle[0]

					SensorManager.getOrientation(rotation_matrix, angle);
						
					// The heading is smoothed as a sine and cosine pair rather than as an angle,
					// so a wrap past north does not swing through south. Averaging 350° and 10° as
					// numbers gives 180°, while averaging their sines and cosines gives 0°.
					double sin = Math.sin( angle[ 0 ] ) ;
					double cos = Math.cos( angle[ 0 ] ) ;

					bearingSin = sin * 0.5 + bearingSin * 0.5 ;
					bearingCos = cos * 0.5 + bearingCos * 0.5 ;

					// atan2 returns a value between −180 and 180, and negative results are shifted
					// into 0–360; for example, −30 becomes 330.
					bearing = (float) Math.toDegrees(  Math.atan2(bearingSin, bearingCos) );
					if ( bearing < 0.0f ) bearing += 360.0f;

					if ( compassDialog != null ) updateCompass() ;
					if ( mapMode == 2 ) mapView.setRotation ( bearing );
				}
	
			}
		};
		
		
		// --------------------------------------------------
		if ( mLight != null ) {
			// Only the light sensor is registered with this listener here; nothing in this method
			// registers the accelerometer or the magnetic sensor.
			sensorManager.registerListener( lightListener, mLight, SensorManager.SENSOR_DELAY_NORMAL );
		}
	
	
		// ----------------------
		batteryReceiver = new BroadcastReceiver() {
			@ Override
			public void onReceive(Context context, Intent intent) {
				int level  = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,  -1);
				int scale  = intent.getIntExtra(BatteryManager.EXTRA_SCALE,  -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	
				if ( ( level >= 0 ) && ( scale > 0 ) ) {
					batteryLevel = (float) level / (float) scale ;
				} else {
					batteryLevel = -1 ;
				}
	
			}
		};
		
		
		IntentFilter battery_filter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
		// battery state right after registering.
		registerReceiver ( batteryReceiver, battery_filter );
	
		
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initAudio() ;
	
		
		// The provider is loaded only when a provider name is set.
		if (!providerName.equals("")) {
			provider.load();
		}
	
		locationManager = (LocationManager) getSystemService ( Context.LOCATION_SERVICE ) ;
		
		
		// API 24 and later use GnssStatus callbacks, older devices the GpsStatus listener. Both
		// fill the same sat* arrays, satelliteCount and satellitesUsed.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {	    
			locationManager.registerGnssStatusCallback( new GnssStatus.Callback () {
				// ----------------------------------------------
				@Override
				public void onFirstFix ( int ttff) {
					log("");
					log( format ( "GPS_EVENT: first fix (%d msec)", ttff ) );

				}

				@Override
			    public void onStarted(){
			        log("");
					log("GPS_EVENT: started");
			    }

				@Override
			    public void onStopped() {
			        log("");
					log("GPS_EVENT: stopped");
			    }

				@Override
			    public void onSatelliteStatusChanged ( GnssStatus status )  {
			    	// Only the first maxSatellites entries are examined, and entries below 1.4
			    	// dB-Hz are skipped, so n counts the kept satellites. If 12 are reported and
			    	// maxSatellites is 10, indices 0–9 are scanned; with three weak ones among
			    	// them, satelliteCount becomes 7. satellitesUsed counts only kept satellites
			    	// used in the fix.
			    	satellitesUsed = 0 ;
			    	
			        int numSatellites = status.getSatelliteCount();
			        int useSF = maxSatellites ;
			        
			        if  ( numSatellites > useSF )
			            numSatellites = useSF;
			        
			        
			       int n=0;
			    
				        for ( int i=0; i < numSatellites; i++) { 

				            if (status.getCn0DbHz(i) < 1.4f) continue;
				            if ( status.usedInFix(i) )  satellitesUsed++ ;
				        	
				        	// Kept satellites are packed from index 0 upward, so index n in the
				        	// arrays does not match index i in the status.
				        	satConstellation[n] = status.getConstellationType(i);
				        	
				        	satSnr[n] = status.getCn0DbHz(i) ;
				        	satId[n] = status.getSvid(i)    ;
				        	satAzimuth[n] = status.getAzimuthDegrees(i) ;
				        	satElevation[n] = status.getElevationDegrees(i) ;
				        	
				        	satUsedInFix[n] = status.usedInFix(i) ;

				        	satHasAlmanac[n] = status.hasAlmanacData(i) ;
				        	satHasEphemeris[n] = status.hasEphemerisData(i) ;
				        	
				        	n++;
				        }
				        
			        // satelliteCount is updated only after the arrays are filled, so it never
			        // covers entries from a partly finished pass.
			        satelliteCount = n ;

			    }
			} );
			
		} else {
			locationManager.addGpsStatusListener( new GpsStatus.Listener () {
				@Override
				public void onGpsStatusChanged ( int event )	{
					switch ( event ) {

					case GpsStatus.GPS_EVENT_STARTED :
						log("GPS_EVENT: started");
						break;

					case GpsStatus.GPS_EVENT_STOPPED :
						log("GPS_EVENT: stopped");
						break;

					case GpsStatus.GPS_EVENT_FIRST_FIX :
						log("GPS_EVENT: first fix");
						break;

					case GpsStatus.GPS_EVENT_SATELLITE_STATUS :

						// Status is fetched fresh on each satellite event, because the event
						// itself carries no data.
						GpsStatus mstatus = locationManager.getGpsStatus(null);
			 
				        int n = 0;

						mstatus.getMaxSatellites () ;
				        int TTFF = mstatus.getTimeToFirstFix() ;
				        
				        Iterable<GpsSatellite> satellites = mstatus.getSatellites();
				        Iterator<GpsSatellite> sat = satellites.iterator();
				        
				        int useSF = maxSatellites ;
				    	
				        satelliteCount = 0 ;
				    	satellitesUsed = 0 ;
				    	
				        while (sat.hasNext()) {
				            GpsSatellite satellite = sat.next();
				            
				            // As in the GNSS path, satellites below 1.4 are skipped; here the
				            // threshold applies to getSnr().
				            if (satellite.getSnr() < 1.4f) continue;

				            if ( satellite.usedInFix() ) satellitesUsed++ ;
									
                             // The legacy API has no constellation, so it is inferred from the
                             // PRN: 32 or less is GPS, 33–96 is GLONASS and anything higher is
                             // BEIDOU. A PRN of 70 is therefore recorded as GLONASS.
                             if ( satellite.getPrn() <= 32 ) {
                            	 satConstellation[n] = GnssStatus.CONSTELLATION_GPS ;
                             } else if ( satellite.getPrn() <= 96 ) {
                            	 satConstellation[n] = GnssStatus.CONSTELLATION_GLONASS ;
                             } else {
                            	 satConstellation[n] = GnssStatus.CONSTELLATION_BEIDOU ;
                             }
				            
				        	satSnr[n] = satellite.getSnr()    ;
				        	satId[n] = satellite.getPrn()    ;
				        	satAzimuth[n] = satellite.getAzimuth()  ;
				        	satElevation[n] = satellite.getElevation();
				        	
				        	satUsedInFix[n] = satellite.usedInFix () ;

				        	satHasAlmanac[n] = satellite.hasAlmanac () ;
				        	satHasEphemeris[n] = satellite.hasEphemeris () ;

				        	n++ ;
				        	
				        	// This path stops after maxSatellites satellites have been kept. The
				        	// GNSS path instead limits how many raw entries it examines, so the
				        	// two can keep different counts for the same sky.
				        	if (n == useSF)
				        		break;
				        }
				        
				        satelliteCount = n ;
						
						break;
					}
				}
			}  );
		}
		
		

		// One receiver handles both the tracking-service actions and the provider command,
		// choosing the branch by the intent action.
		serviceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				 // Every broadcast, position updates included, is dropped while a track is
				 // loading.
				 if ( trackLoading ) return ;

				String action = intent.getAction();
				String val;

				// ------------------------------------------------------------
				if (  action.equals(  "sTracks_Provider_Track_Cmd" )  ) {
					// ------------------------------------------------------------
					val = intent.getStringExtra( "value" );
					// Only the value "start" is acted on; any other value, or a missing one, is
					// ignored.
					if (val != null) {
						if (val.equals( "start" ))
							startTracking();
					}
					return;
				}

				// ------------------------------------------------------------
				if (  action.equals(  "STRACKS_UPDATE_DEVICE_MESSAGE" )  ) {
					// ------------------------------------------------------------

					String sensor_typ = intent.getStringExtra( "device" );
					String sensor_msg = intent.getStringExtra( "msg"    );
					String sensor_val = intent.getStringExtra( "val"    );
					// The sensor id arrives as an int, with 0 when it is missing, and is turned
					// into a decimal string; 12345 becomes "12345". That string is what is stored
					// in the device lists and compared with the saved sensor ids.
					int sensor_sn =     intent.getIntExtra(    "id", 0  ) ;

					
					log("");
					log("UPDATE_DEVICE_MESSAGE");
					log( sensor_typ + " (" + sensor_sn + ") " + sensor_msg + " " + sensor_val ) ;

					
					//----------------------------------------------------------
					String device_id = format ( "%d", sensor_sn ) ;
					
					if ( sensor_typ.equals( "network" ) ) {
						// ------------------------------------------------------------

						if ( sensor_val.equals( "wifi" ) ) {
							sensor_msg.equals( "available" ) ;
						}

						else if ( sensor_val.equals( "mobile" ) ) {
							sensor_msg.equals( "available" ) ;
						}
					}

					else	if ( sensor_typ.equals( "gps" ) ) {
						// gpsAvailable is true only for the message "available"; any other message
						// sets it to false.
						gpsAvailable = sensor_msg.equals( "available" ) ;
					}

					//----------------------------------------------------------
					else if ( sensor_typ.equals( "hxm" ) ) {
						// bluetoothHrSensor holds the connected device name from "connect" until
						// "disconnect" clears it to null.
						if ( sensor_msg.equals( "connect") ) {
							bluetoothHrSensor = sensor_val ;
							showToast ("Bluetooth HR-Sensor: " + bluetoothHrSensor ) ;
						}
						if ( sensor_msg.equals( "disconnect") ) {
							showToast (bluetoothHrSensor + " disconnected." ) ;
							bluetoothHrSensor = null ;
						}
					}

					//----------------------------------------------------------
					else if ( sensor_typ.equals( "hrate" ) ) {

						// heartrateState means 0 stopped or disconnected, 1 scanning and 2
						// connected. A stop caused by a missing dependency or adapter also marks
						// ANT as unavailable.
						if ( sensor_msg.equals( "stopped") ) {
							heartrateConnectedId = null ;
							heartrateDevices.clear();
							heartrateState = 0 ;
							if ( ( sensor_val.equals( "DEPENDENCY_NOT_INSTALLED" ) ) ||
									( sensor_val.equals( "ADAPTER_NOT_DETECTED" ) ) ) {
								antAvailable = 0 ;
								log ( "hr: ant_available = 0" ) ;
							}
							updateSensor1View () ;
						}

						if ( sensor_msg.equals( "scanning") ) {
							heartrateConnectedId = null ;
							heartrateDevices.clear();
							heartrateState = 1 ;
							updateSensor1View () ;
						}

						// Every device found is listed. A device differing from the saved id
						// increments newAntDevices, and only the first such device overall shows
						// the toast; the counter is shared by all three sensor types.
						if ( sensor_msg.equals( "device") ) {
							heartrateDevices.add( device_id ) ;
							if ( !heartrateSensorId.equals( device_id ) )
								if ( newAntDevices++ == 0 ) showToast( "New ANT+ Devices") ;
							updateSensor1View () ;
						}

						if ( sensor_msg.equals( "connected") ) {
							heartrateState = 2 ;
							heartrateConnectedId = device_id ;
							// A connection to a different device replaces the saved id and writes
							// the preferences, so the next session uses the new sensor.
							if ( !heartrateSensorId.equals( device_id ) ) {
								heartrateSensorId = device_id ;
								savePreferences( true ) ;
							}
							heartrateStatus = sensor_val ;
							// The connected device is added to the list only when the list is
							// empty, so a connection without a prior scan still shows one entry.
							if ( heartrateDevices.isEmpty() )
								heartrateDevices.add( device_id ) ;

							updateSensor1View () ;
						}

						// A "stopped" message also reaches this block after the first one; it
						// again clears the connected id and sets the state to 0.
						if ( sensor_msg.equals( "disconnected") ||
								sensor_msg.equals( "stopped")){
							heartrateConnectedId = null ;
							heartrateState = 0 ;
							updateSensor1View () ;
						}

						if ( sensor_msg.equals( "state") ) {
							heartrateStatus = sensor_val ;
							updateSensor1View () ;
						}

						if ( sensor_msg.equals( "battery") ) {
							heartrateBattery = sensor_val ;
							updateSensor1View () ;
						}

					}

					//----------------------------------------------------------
					else if ( sensor_typ.equals( "power" ) ) {
						// The power sensor follows the same stopped, scanning, device, connected
						// and disconnected states as heart rate, shown in the second sensor row.
						if ( sensor_msg.equals( "stopped") ) {
							powerConnectedId = null ;
							powerDevices.clear();
							powerState = 0 ;
							if ( ( sensor_val.equals( "DEPENDENCY_NOT_INSTALLED" ) ) ||
									( sensor_val.equals( "ADAPTER_NOT_DETECTED" ) ) ) {
								antAvailable = 0 ;
								log ( "pwr: ant_available = 0" ) ;
							}
							updateSensor2View () ;
						}

						if ( sensor_msg.equals( "scanning") ) {
							powerDevices.clear();
							powerConnectedId = null ;
							powerState = 1 ;
							updateSensor2View () ;
						}

						if ( sensor_msg.equals( "device") ) {
							powerDevices.add( device_id ) ;
							if ( !powerSensorId.equals( device_id ) )
								if ( newAntDevices++ == 0 ) showToast( "New ANT+ Devices") ;
							updateSensor2View() ;
						}

						if ( sensor_msg.equals( "connected") ) {
							powerState = 2 ;
							powerConnectedId = device_id ;
							if ( !powerSensorId.equals( device_id ) ) {
								powerSensorId = device_id ;
								savePreferences( true ) ;
							}
							powerStatus = sensor_val ;
							if ( powerDevices.isEmpty() )
								powerDevices.add( device_id ) ;

							updateSensor2View () ;
						}

						if ( sensor_msg.equals( "disconnected") ||
								sensor_msg.equals( "stopped")){
							powerConnectedId = null ;
							powerState = 0 ;
							updateSensor2View () ;
						}


						if ( sensor_msg.equals( "battery") ) {
							powerBattery = sensor_val ;
							updateSensor2View() ;
						}

						// Calibration and auto-zero results from the power meter are shown only as
						// toasts and are not stored.
						if ( sensor_msg.equals( "calibration") ) {
							showToast( "Manual Calibration: " + sensor_val );
						}

						if ( sensor_msg.equals( "auto_zero_on") ) {
							showToast( "Auto Zero On: " + sensor_val ) ;
						}

						if ( sensor_msg.equals( "auto_zero_off") ) {
							showToast( "Auto Zero Off: " + sensor_val );
						}

						if ( sensor_msg.equals( "state") ) {
							powerStatus = sensor_val ;
							updateSensor2View() ;
						}

					}

					else if ( sensor_typ.equals( "cadence" ) ) {

						// The cadence sensor repeats the same state handling, shown in the third
						// sensor row.
						if ( sensor_msg.equals( "stopped") ) {
							cadenceConnectedId = null ;
							cadenceDevices.clear();
							cadenceState = 0 ;
							if ( ( sensor_val.equals( "DEPENDENCY_NOT_INSTALLED" ) ) ||
									( sensor_val.equals( "ADAPTER_NOT_DETECTED" ) ) ) {
								antAvailable = 0 ;
								log ( "cad: ant_available = 0" ) ;
							}
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "scanning") ) {
							cadenceConnectedId = null ;
							cadenceDevices.clear();
							cadenceState = 1 ;
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "device") ) {
							cadenceDevices .add( device_id ) ;
							if ( !cadenceSensorId.equals( device_id ) )
								if ( newAntDevices++ == 0 ) showToast( "New ANT+ Devices") ;
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "connected") ) {
							cadenceState = 2 ;
							cadenceConnectedId = device_id ;
							if ( !cadenceSensorId.equals( device_id ) ) {
								cadenceSensorId = device_id ;
								savePreferences( true ) ;
							}
							cadenceStatus = sensor_val ;
							if ( cadenceDevices.isEmpty() )
								cadenceDevices.add( device_id ) ;
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "disconnected") ||
								sensor_msg.equals( "stopped")) {
							cadenceConnectedId = null ;
							cadenceState = 0 ;
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "state") ) {
							cadenceStatus = sensor_val ;
							updateSensor3View() ;
						}

						if ( sensor_msg.equals( "battery") ) {
							cadenceBattery = sensor_val ;
							updateSensor3View() ;
						}
					}

				}

				// -------------------------------------------------------
				if (  action.equals(  "STRACKS_UPDATE_TRACKPOINT" )  ) {
					//---------------------------------------------------------

					long   gps_time  = intent.getLongExtra( "time", 0 );
					double gps_lon   = intent.getDoubleExtra( "lon",  0 );
					double gps_lat   = intent.getDoubleExtra( "lat",  0 );
					double gps_alt   = intent.getDoubleExtra( "alt",  0 );
					float  gps_speed = intent.getFloatExtra ( "spd",  0 );
					// An accuracy of −1 marks a message without a position fix; the check further
					// down uses it to choose between full location handling and barometric
					// altitude only.
					float  gps_acc   = intent.getFloatExtra ( "acc",  -1 );

					courseLon    = intent.getDoubleExtra ( "crs_lon",     0 );
					courseLat = intent.getDoubleExtra ( "crs_lat",           0 );
					courseDist = intent.getDoubleExtra ( "crs_dst",           0 );
					courseAscent = intent.getDoubleExtra ( "crs_asc",           0 );
					// What is left of the course is the total minus the part covered; a course of
					// 50000 with 12000 covered leaves 38000. The same is done for ascent.
					courseDistLeft = courseTotalDist - courseDist;
					courseAscentLeft = courseTotalAscent - courseAscent;

					courseClosestDist = intent.getDoubleExtra ( "crs_closest_dst",      -9999 );


					// A course point is kept only when a current location exists and both course
					// coordinates are non-zero. A course point at exactly 0 latitude or longitude
					// is therefore treated as absent.
					if ( ( currentLocation != null )  &&
							 ( courseLon != 0 ) &&
								(courseLat != 0 ) ) {
						courseLocation = new Location ("GPS") ;
						courseLocation.setLatitude( courseLat );
						courseLocation.setLongitude( courseLon );
					} else {
						courseLocation = null ;
					}

					
					
					if ( mapOverlay != null )
						mapOverlay.setCourseLocation( courseLocation ) ;
					
					
					pressure = intent.getFloatExtra ( "prs",   0 );


					pressureNN = intent.getFloatExtra ( "prsnn", 0 );
					int calibration_serial = intent.getIntExtra( "cali", 0 ) ;
					// Calibration serials only rise, so a calibration point is added only when the
					// serial goes past the last one seen.
					if ( calibration_serial > calibrationSerial ) {
						calibrationSerial = calibration_serial ;
						if ( currentLocation !=  null )
							mapOverlay.addCalibrationPoint( currentLocation ) ;
					}


					// −9999 marks a missing height or distance, and ElevationModel.UNKNOWN marks a
					// missing SRTM3 height; these sentinels are passed on to handleLocation as
					// they are.
					double gps_height     = intent.getDoubleExtra( "gps_alt",       -9999 );
					double SRTM3_height   = intent.getDoubleExtra( "srtm3_alt",  ElevationModel.UNKNOWN );
					double SRTM3_delta    = intent.getDoubleExtra( "srtm3_dist",  -9999 );
					double home_dist = intent.getDoubleExtra( "home_dist",  -9999 );
					double bar_height     = intent.getDoubleExtra( "baro_alt",      -9999 );

					float  gps_x_speed   = intent.getFloatExtra ( "speed",   0 );
					float  gps_x_heading = intent.getFloatExtra ( "heading", 0 );


					// Negative readings are ignored, and a minimum of 0 counts as unset. Starting
					// from 0, readings of 120 and then 110 give a minimum of 110 and a maximum of
					// 120.
					int HR = intent.getIntExtra( "hrt",  0 );
					if ( HR >= 0 ){
						heartrate = HR ;
						if ( HR > heartrateMax ) heartrateMax = HR ;
						if ( ( HR < heartrateMin ) || ( heartrateMin == 0 ) ) heartrateMin = HR ;
					}


					hrvTime = intent.getIntExtra( "hrvt",  0 );
					hrvArtefacts = intent.getIntExtra( "artefacts",  0 );


					float HRR = intent.getFloatExtra("hrr", 0);
					if (HRR >= 0) {
						heartrateReserve = HRR;
						if (HRR > hrrMax) hrrMax = HRR ;
						if ( ( HRR < hrrMin ) || ( hrrMin == 0 ) ) hrrMin = HRR ;
					}



					sdnn = intent.getFloatExtra( "sdnn",  0 );

					float rmssd_val = intent.getFloatExtra( "rmssd",  0 );
					if ( rmssd_val >= 0 ){
						rmssd = rmssd_val ;

						// The score is ln(rmssd) × 15.384615; an rmssd of 40 gives ln 3.689 and a
						// score of about 56.75. A value of 0 sets both lnRmssd and the score to 0.
						lnRmssd = ( rmssd_val <= 0 ) ? 0 : (float) Math.log ( rmssd_val ) ;
						hrvScore = lnRmssd * 15.384615f ;

						if ( rmssd_val > rmssdMax ) rmssdMax = rmssd_val ;
						if ( ( rmssd_val < rmssdMin ) || ( rmssdMin == 0 ) ) rmssdMin = rmssd_val ;

					}


					pnn50 = intent.getFloatExtra( "pnn50",  0.0f );


					power = intent.getIntExtra( "pwr",  0 );
					if ( power > powerMax ) powerMax = power ;

					torque = intent.getFloatExtra( "trq",  0 );
					cadence = intent.getFloatExtra( "cad",  0 );
					sensorSpeed = intent.getFloatExtra( "spd",  0 );
					sensorDistance = intent.getFloatExtra( "dst",  0 );


					// The lap extra is −1 when absent. Any other value starts a new lap at the
					// current trackTime.
					int lap = intent.getIntExtra ( "lap",  -1 );
					if ( lap != -1) newLap( trackTime ) ;


					// With a fix, the broadcast fields are packed into a Location and passed on
					// with the alternative heights and speeds. Without one, only the barometric
					// altitude is stored, in altitudes[2].
					if ( gps_acc >= 0.0f ) {
						Location temp_gps = new Location ( "GPS" ) ;

						temp_gps.setTime( gps_time );
						temp_gps.setLongitude( gps_lon );
						temp_gps.setLatitude( gps_lat );
						temp_gps.setAltitude( gps_alt );
						temp_gps.setSpeed( gps_speed );
						temp_gps.setAccuracy( gps_acc );


						handleLocation ( temp_gps, gps_height, SRTM3_height, bar_height, SRTM3_delta, home_dist, gps_x_speed, gps_x_heading );

					} else {
						altitudes[2] = bar_height ;
					}

					// Each track point drives onTimer with its own GPS time, in addition to the
					// once-a-second calls from the tick timer in initLayout.
					if ( trackLoading )
						log("TRACK LOADING: NO TIMER ACTION");
					else
						onTimer( gps_time ) ;

				}


				// -------------------------------------------------------
				if (  action.equals(  "STRACKS_SERVICE_STOP_SELF" )  ) {
					//--------------------------------------------------------

					DialogBuilder dialog_err = new DialogBuilder( sTracksInit.this, "sTracks Free" );

					long current_time = System.currentTimeMillis();

					// The message shows the current time in raw milliseconds.
					dialog_err.setMessage( "Time limit reached " + current_time );

					dialog_err.setPositiveButton( "OK", null) ;

					dialog_err.show();

					// Display alert for 3 seconds
					final Timer timer = new Timer();
					// RedrawTask is given the dialog and its own Timer and is scheduled to run
					// 3000 ms after the dialog is shown.
					timer.schedule(new RedrawTask(this, dialog_err, timer), 3000 );

				}

			}
		};

		// The service actions and the provider action use separate filters. On API 33 and later
		// only the service filter is registered as not exported.
		IntentFilter service_filter = new IntentFilter();
		service_filter.addAction( "STRACKS_UPDATE_DEVICE_MESSAGE" );
		service_filter.addAction( "STRACKS_UPDATE_TRACKPOINT" );
		service_filter.addAction( "STRACKS_SERVICE_STOP_SELF" );

		IntentFilter provider_filter = new IntentFilter();
		provider_filter.addAction( "sTracks_Provider_Track_Cmd" );


		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver( serviceReceiver , service_filter, Context.RECEIVER_NOT_EXPORTED );
		} else {
			registerReceiver( serviceReceiver , service_filter );
		}
		registerReceiver( serviceReceiver , provider_filter );

		// Uses whichever last known fix is newer, GPS or network; a tie, or no network fix, keeps
		// the GPS one. If both are null, lastKnownLocation stays null and initLayout centres the
		// map on homeLocation.
		Location gps_loc = locationManager.getLastKnownLocation ( LocationManager.GPS_PROVIDER ) ;
		Location net_loc = locationManager.getLastKnownLocation ( LocationManager.NETWORK_PROVIDER ) ;

		long net_time = 0 ;
		long gps_time = 0 ;
		
		if ( net_loc != null ) net_time = net_loc.getTime() ;
		if ( gps_loc != null ) gps_time = gps_loc.getTime() ;
		
		String info = "gps" ;
		lastKnownLocation = gps_loc ;
		
		if ( net_time > gps_time ) {
			lastKnownLocation = net_loc ;
			info = "net" ;
		}
		
		
		log("");
		if ( lastKnownLocation == null ){
			log("Last Known Location: " + "null") ;
		} else {

			log("Last Known Location: " + info ) ;
			log( format(  "%.6f / %.6f / %3.0f acc: %.0f",
							lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), lastKnownLocation.getAltitude(), lastKnownLocation.getAccuracy() ) );
		}

		log("");

	}
	



	// -------------------------------------
	public void initLayout ( ) {
		// -------------------------------------

		log("");
		// Everything below reads values that logSystemInfo set, such as inflater, the display
		// sizes, lastKnownLocation and maxMemoryMb, so this method must run after it.
		log("ACTIVITY START");

		log("");
		log("layout_init ");
		log("");


		int top_boarder_pos = 0 ;



		// -------------------------------------------------
		statusBarHeight = 0  ;

		Window window = getWindow();
		View v = window.findViewById( android.R.id.content);
		int contentViewTop = v.getTop();
		log("contentViewTop:    " + contentViewTop );

		Rect frameRect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(frameRect);
		log("frameRect.top:     " + frameRect.top );

		Resources res = getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		int resource_height = (resourceId > 0) ? res.getDimensionPixelSize(resourceId) : 0;
		log("resource_height:   " + resource_height );


	    // The status bar height is taken from the first non-zero source: the content view's top,
	    // then the visible frame's top, then the system dimension. For example, a top of 0 and a
	    // frame top of 63 give 63.
	    if ( statusBarHeight == 0 ) statusBarHeight = contentViewTop;
	    if ( statusBarHeight == 0 ) statusBarHeight =  frameRect.top ;
	    if ( statusBarHeight == 0 ) statusBarHeight = resource_height ;

		// A fullscreen UI flag forces the height to 0, whatever the measurements gave.
		if (( rootView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN ) !=0 )
			statusBarHeight = 0 ;

		log("status_bar_height: " + statusBarHeight);

		// -------------------------------------------------

		log("");
		log("title_height: dip = " + titleHeightDp );
		log("title_height: pix = " + dpToPx (titleHeightDp) );

		top_boarder_pos = statusBarHeight;
		// screenMarginTop is the status bar height plus the title height converted to pixels.
		screenMarginTop = top_boarder_pos + dpToPx (titleHeightDp);

		log("screen_margin_top: " + screenMarginTop );


		// -------------------------------------------------

		topPanel.setVisibility( View.GONE);
		infoPanel.setVisibility( View.GONE);
		bottomPanel.setVisibility( View.GONE);

		// Page slots 0–2 are empty layouts, 3 is the map, 4 the bar charts, and 5–8 the altitude,
		// heart rate, power and speed line charts. Later code reaches the pages through these
		// indices.
		pageViews[0] = new LinearLayout( this );
		pageViews[1] = new LinearLayout( this );
		pageViews[2] = new LinearLayout( this );
		 
		pageViews[3] = inflater.inflate( R.layout.layout_map,       null );
		pageViews[4] = inflater.inflate( R.layout.layout_bar_chart, null );
		pageViews[5] = inflater.inflate( R.layout.layout_line_chart, null );
		pageViews[6] = inflater.inflate( R.layout.layout_line_chart, null );
		pageViews[7] = inflater.inflate( R.layout.layout_line_chart, null );
		pageViews[8] = inflater.inflate( R.layout.layout_line_chart, null );
		
		LinearLayout map_page = (LinearLayout) pageViews[3];
		mapLayout = (RelativeLayout) map_page.findViewById ( R.id.map_layout );
		locateProgress = (ProgressBar) mapLayout.findViewById( R.id.progress_bar ) ;

		statusText = (TextView)  mapLayout.findViewById( R.id.textview1  ) ;
		statusText.setOnTouchListener( new MapText1TouchListener ( this ) );
		statusText.setOnClickListener( new MapLayerClickListener ( this ) );
		titleText = (TextView)  mapLayout.findViewById( R.id.textview2  ) ;
		titleText.setOnTouchListener( new MapText1TouchListener ( this ) );
		titleText.setOnClickListener( new MapText2ClickListener ( this )  );
		tileLogo = (ImageView) mapLayout.findViewById( R.id.tile_logo ) ;
		tileLogo.setOnTouchListener( new MapText1TouchListener ( this ) );
		tileLogo.setOnClickListener( new MapText2ClickListener ( this )  );
		

		barChartPage = (LinearLayout) pageViews[4];
		altitudeChartPage = (LinearLayout) pageViews[5];
		heartrateChartPage = (LinearLayout) pageViews[6];
		powerChartPage = (LinearLayout) pageViews[7];
		speedChartPage = (LinearLayout) pageViews[8];
		
		
		
		// ---------------------------------------------------
		int chart_width = displayWidthPx - dpToPx ( 30f ) ;
		

		// ---------------------------------------------------*
		
		altitudeChart = (LineChartView) altitudeChartPage.findViewById ( R.id.line_chart );
		altitudeChart.setContentDescription( altitudeLabel ) ;
		
		altitudeChartTitle = (TextView) altitudeChartPage.findViewById ( R.id.chart_title );
		altitudeChartTitle.setText( altitudeLabel ) ;

		ImageButton ibtn = (ImageButton) altitudeChartPage.findViewById ( R.id.chart_title_button );
		// The chart title button is visible only in developer mode; the other charts repeat this
		// check.
		ibtn.setOnClickListener ( new ChartTitleClickListener ( this ) ) ;
		if ( !developerMode )
			ibtn.setVisibility( View.GONE ) ;

		ViewGroup.LayoutParams lp = altitudeChart.getLayoutParams();
		lp.width = chart_width ;

		ChartViewVerticalLabels altitude_labels = (ChartViewVerticalLabels) altitudeChartPage.findViewById ( R.id.vertical_labels );
		ImageButton imgBtn = (ImageButton) altitudeChartPage.findViewById ( R.id.button_zoom_out );
		imgBtn.setOnClickListener ( new AltitudeZoomOutListener ( this ) ) ;

		imgBtn = (ImageButton) altitudeChartPage.findViewById ( R.id.button_zoom_in );
		imgBtn.setOnClickListener ( new AltitudeZoomInListener ( this ) ) ;

		// altitudeMode picks 0 for GPS, 1 for SRTM3 or 2 for barometer, and the barometer wins
		// when a pressure sensor exists and is enabled. The value is also the index of the
		// matching series added below, so only that series is shown and filled. Series 3, the
		// course, is always visible.
		altitudeMode = 0 ;
		if ( useSrtm3 ) altitudeMode = 1 ;
		if ( ( pressureSensor != null ) && useBarometer ) altitudeMode = 2 ;
		
		altitudeChart.setLabelsView( altitude_labels );
		 
		altitudeChartTitle.setText( altitudeLabel );
		altitudeChart.setMargin( 0.1f );

		// Altitude lines are the display width divided by 240, so 1080 px gives 4.5 px. The other
		// charts use width / 360, which gives 3 px, and draw their average series twice as thick.
		float chart_line_width = displayWidthPx / 240f;

		altitudeChart.addSeries( "Elev-GPS", 0xFFFFFF77, 0, chart_line_width );
		altitudeChart.addSeries( "Elev-SRTM3", 0xFF5555FF, 0, chart_line_width );
		altitudeChart.addSeries( "Elev-Baro", 0xFFFF5555, 0, chart_line_width );
		altitudeChart.addSeries( "Elev-Course",  0xFFFFFFFF, 0x80FFFFFF, chart_line_width );
		chartAltitudeSource = altitudeMode;
		altitudeChart.setSeriesVisible( altitudeMode, true );
		altitudeChart.setSeriesVisible( 3, true );
		altitudeChart.setSeriesFill( altitudeMode, 0x80FFFFFF );
		altitudeChart.setTouchable( true );

		altitudeChart.setGrid( 9, 100 );

		altitudeChart.setScaleMode( 11 );


		// --------------------------------------------------
		if ( imperialUnits == 1) { 
			// With imperial units the distance axis converts kilometres to miles and the altitude
			// axis converts metres to feet.
			altitudeChart.setXFactor ( 0.621371192 ) ;
			altitudeChart.setYFactor ( 3.280839895 ) ;
		}


		// ---------------------------------------------------*

		speedChart = (LineChartView) speedChartPage.findViewById ( R.id.line_chart );
		speedChart.setContentDescription( speedLabel ) ;
		
		speedChartTitle = (TextView) speedChartPage.findViewById ( R.id.chart_title );
		speedChartTitle.setText( speedLabel ) ;

		 ibtn = (ImageButton) speedChartPage.findViewById ( R.id.chart_title_button );
		if ( !developerMode )
			ibtn.setVisibility( View.GONE ) ;

		lp = speedChart.getLayoutParams();
		lp.width = chart_width ;

		ChartViewVerticalLabels	speed_labels = (ChartViewVerticalLabels) speedChartPage.findViewById ( R.id.vertical_labels );
		imgBtn = (ImageButton) speedChartPage.findViewById ( R.id.button_zoom_out );
		imgBtn.setOnClickListener ( new SpeedZoomOutListener ( this ) ) ;

		imgBtn = (ImageButton) speedChartPage.findViewById ( R.id.button_zoom_in );
		imgBtn.setOnClickListener ( new SpeedZoomInListener ( this ) ) ;

		speedChart.setLabelsView( speed_labels );
		speedChartTitle.setText( speedLabel );
		speedChart.setMargin( 0.1f );

		chart_line_width = displayWidthPx / 360f;
		speedChart.addSeries( "Current Speed", 0xFF2050F0, 0x80FFFFFF, chart_line_width );
		speedChart.addSeries( "Average Speed", 0xFFFFFF00, 0x00000000, chart_line_width * 2.0f );

		speedChart.setTouchable( true );

		speedChart.setGrid( 12, 5 );
		speedChart.setScaleMode( 12 );
		// Speed starts with a Y range of 0–60; in imperial mode its Y values are converted to
		// miles as well.
		speedChart.setYRange( 0, 60 );
		// --------------------------------------------------
		if ( imperialUnits == 1 ) { 
			speedChart.setXFactor ( 0.621371192 ) ;
			speedChart.setYFactor ( 0.621371192 ) ;
		}

		 
		// ---------------------------------------------------*

		heartrateChart = (LineChartView) heartrateChartPage.findViewById ( R.id.line_chart );
		heartrateChart.setContentDescription( heartrateLabel ) ;
		
		heartrateChartTitle = (TextView) heartrateChartPage.findViewById ( R.id.chart_title );
		heartrateChartTitle.setText( heartrateLabel ) ;

		 ibtn = (ImageButton) heartrateChartPage.findViewById ( R.id.chart_title_button );
		if ( !developerMode )
			ibtn.setVisibility( View.GONE ) ;

		lp = heartrateChart.getLayoutParams();
		lp.width = chart_width ;

		ChartViewVerticalLabels	heartrate_labels = (ChartViewVerticalLabels) heartrateChartPage.findViewById ( R.id.vertical_labels );
		imgBtn = (ImageButton) heartrateChartPage.findViewById ( R.id.button_zoom_out );
		imgBtn.setOnClickListener ( new HeartrateZoomOutListener ( this ) ) ;

		imgBtn = (ImageButton) heartrateChartPage.findViewById ( R.id.button_zoom_in );
		imgBtn.setOnClickListener ( new HeartrateZoomInListener ( this ) ) ;

		heartrateChart.setLabelsView( heartrate_labels );
		heartrateChartTitle.setText( heartrateLabel );
		heartrateChart.setMargin( 0.1f );

		heartrateChart.addSeries( "Current Heartrate", 0xFF2050F0, 0x80FFFFFF, chart_line_width );
		heartrateChart.addSeries( "Average Heartrate", 0xFFFFFF00, 0x00000000, chart_line_width * 2.0f );

		heartrateChart.setGrid( 12, 5 );

		heartrateChart.setScaleMode( 11 );

		heartrateChart.setTouchable( true );

		// --------------------------------------------------
		if ( imperialUnits == 1) { 
			heartrateChart.setXFactor ( 0.621371192 ) ;
			// Heart rate keeps a Y factor of 1; only its distance axis changes in imperial mode.
			heartrateChart.setYFactor (  1.           ) ;
		}

		// ---------------------------------------------------*

		powerChart = (LineChartView) powerChartPage.findViewById ( R.id.line_chart );
		powerChart.setContentDescription( powerLabel ) ;
		
		TextView power_title = (TextView) powerChartPage.findViewById ( R.id.chart_title );
		power_title.setText( powerLabel ) ;

		ibtn = (ImageButton) powerChartPage.findViewById ( R.id.chart_title_button );
		if ( !developerMode )
			ibtn.setVisibility( View.GONE ) ;

		lp = powerChart.getLayoutParams();
		lp.width = chart_width ;

		ChartViewVerticalLabels	power_labels = (ChartViewVerticalLabels) powerChartPage.findViewById ( R.id.vertical_labels );
		imgBtn = (ImageButton) powerChartPage.findViewById ( R.id.button_zoom_out );
		imgBtn.setOnClickListener ( new PowerZoomOutListener ( this ) ) ;

		imgBtn = (ImageButton) powerChartPage.findViewById ( R.id.button_zoom_in );
		imgBtn.setOnClickListener ( new PowerZoomInListener ( this ) ) ;

		powerChart.setLabelsView( power_labels );
		power_title.setText( powerLabel );
		powerChart.setMargin( 0.1f );

		powerChart.addSeries( "Current Power", 0xFF2050F0, 0x80FFFFFF, chart_line_width );
		powerChart.addSeries( "Average Power", 0xFFFFFF00, 0x00000000, chart_line_width * 2.0f );

		// Power starts with a Y range of 0–300 and a grid step of 50.
		powerChart.setYRange( 0, 300 );

		powerChart.setGrid( 12, 50 );
		powerChart.setScaleMode( 11 );

		powerChart.setTouchable( true );

		// --------------------------------------------------
		if ( imperialUnits == 1) { 
			powerChart.setXFactor ( 0.621371192 ) ;
			powerChart.setYFactor (  1.           ) ;
		}

		barChart1 = (BarChartView )  barChartPage.findViewById (R.id.bar_chart1 ) ;
		barChart1TitleLeft = (TextView)       barChartPage.findViewById( R.id.chart_title1_left ) ;
		barChart1TitleRight = (TextView)       barChartPage.findViewById( R.id.chart_title1_right ) ;

		barChart1TitleLeft.setText( barChartLabel ) ;

		barChart1.addSeries ( "Data", 0xffcc0077, 0, chart_line_width );		 
		barChart1.setYRange ( 0, barChartMax );
		barChart1.setBarWidth( 0.14f	) ;
		barChart1.setMargin( 0.11f	) ;
		// The horizontal scale fits barCount bars into the space of 12; 24 bars give a scale of
		// 0.5.
		barChart1.setScale( 12f/barCount, 1f );


		// There is one Y label per 5 units, and every other one is left blank. A barChartMax of 40
		// gives 40, "", 30, "", 20, "", 10, "", 0.
		int nmax_hr = barChartMax / 5 ;
		for (int i=0; i<=nmax_hr; i++){
			if ( i%2 == 0 )
				barChart1.addYLabel( format( "%d", barChartMax - (i*5) ) ) ;
			else
				barChart1.addYLabel( "" ) ;
		}

		// Each bar gets a blank X label, which keeps one label slot per bar.
		for (int i=0; i<barCount; i++)
			barChart1.addXLabel( " " ) ;


		barChart2 = (BarChartView ) barChartPage.findViewById (R.id.bar_chart2 ) ;
		barChart2TitleLeft = (TextView)      barChartPage.findViewById( R.id.chart_title2_left ) ;
		barChart2TitleRight = (TextView)      barChartPage.findViewById( R.id.chart_title2_right ) ;

		barChart2TitleLeft.setText( barChartLabel ) ;
		barChart2TitleLeft.setText( barChartLabel ) ;

		barChart2.addSeries( "Data", 0xffcc0077, 0, chart_line_width );		 
		barChart2.setYRange( 0, barChartMax );
		barChart2.setBarWidth( 0.14f	) ; 
		barChart2.setMargin( 0.11f	) ;
		barChart2.setScale( 12f/barCount, 1f );


		nmax_hr = barChartMax / 5 ;
		for (int i=0; i<=nmax_hr; i++){
			if ( i%2 == 0 ) 
				barChart2.addYLabel( format("%d", barChartMax - (i*5) ) ) ;
			else
				barChart2.addYLabel( "" ) ;
		}

		for (int i=0; i<barCount; i++)
			barChart2.addXLabel( " " ) ;

		barChart2.setOnClickListener( new BarChartClickListener ( this ) ) ;


		// ---------------------------------------------------
		mapContainer = (LinearLayout) mapLayout.findViewById( R.id.map_linear_layout );

		File maps_dir = mapsDir ;
		// Map tiles go to external storage only when that option is on and initStorageFolders
		// found an external files directory; otherwise the internal maps folder is used.
		if ( useExternalSd && ( externalMapsDir != null ) )
			maps_dir = externalMapsDir ;

		log("setup_map");
		log("maps_dir = " + maps_dir.getPath() );

		// setTileSource is called both before the overlay exists and again after it is attached to
		// the map.
		mapView = new StracksMapView( this, this, tileSource, maps_dir );
		setTileSource( tileSource );
		mapView.setDeveloperMode( developerMode );
		mapView.setUserAgent( userAgent );
		mapView.setZoomLevel( 14 );
		mapView.postInvalidate();

		// The map is centred on the last fix when one exists; the overlay position below falls
		// back to homeLocation.
		if ( lastKnownLocation != null )
			mapView.setCenter( lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude() );

		mapContainer.addView( mapView, 0 );

		mapOverlay = new MapOverlay( this, mapView );
		mapView.setOverlay( mapOverlay );
		setTileSource( tileSource );

		if ( lastKnownLocation != null )
			mapOverlay.setPosition( lastKnownLocation, true );
		else
			mapOverlay.setPosition( homeLocation, true );

		mapOverlay.setTrackWidth( trackWidth );
		// With less than 32 MB of heap, track buffering is set to 0 and the simplify bound is not
		// set.
		if ( maxMemoryMb >= 32.0f )
			mapOverlay.setTrackBuffer( trackBuffer );
		else
			mapOverlay.setTrackBuffer( 0 );

		mapOverlay.setCourseColor( courseColor );
		mapOverlay.setShowDistance( showDistance );
		mapOverlay.setShowWaypoints( showWaypoints );
		mapOverlay.setTrackColor( trackColor );

		// In night mode the position is drawn in yellow instead of the configured positionColor.
		if ( mapView.isNightMode() )
			mapOverlay.setPositionColor( 0xFFFFFF00 );
		else
			mapOverlay.setPositionColor( positionColor );

		mapOverlay.setShowHome( showHome );
		mapOverlay.setShowTrack( showTrack );
		mapOverlay.setShowCourse( showCourse );
		mapOverlay.setHome( homeLocation );
		mapOverlay.setTrackBorderWidth( trackBorderWidth );
		mapOverlay.setPointWidth( pointWidth );
		mapOverlay.setShowSrtm3( showSrtm3 );
		mapOverlay.setShowCalibrationPoints( showCalibrationPoints );
		mapOverlay.setSimplifyEps( simplifyEps );
		if ( maxMemoryMb >= 32.0f )
			mapOverlay.setSimplifyBound( simplifyBound );

		Bitmap home_bmp = BitmapFactory.decodeResource( getResources(), R.drawable.home36 );
		mapOverlay.setHomeIcon( home_bmp );
		Bitmap wpoint_bmp = BitmapFactory.decodeResource( getResources(), R.drawable.wpoint_red20 );
		mapOverlay.setWayPointIcon( wpoint_bmp );


		// ---------------------------------------------------
		buttonHeight = (int) ( displayHeightDp / 9.0f );

		if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) && isInMultiWindowMode() ) {
			if ( buttonHeight < 48 )
				buttonHeight = 48 ;
			else if ( buttonHeight < 58 )
				buttonHeight = 58 ;
		}

		if ( buttonHeight > 70 ) buttonHeight = 70 ;

		// Text size is the height divided by 2.5, with a minimum of 23; heights of 70 and 48 give
		// 28 and 23.
		buttonTextSize = (int) ( buttonHeight / 2.5f );
		if ( buttonTextSize < 23 ) buttonTextSize = 23 ;

		log("button_height  = " + buttonHeight );
		log("button_text_sz  = " + buttonTextSize );

		button1 = (Button) findViewById( R.id.button_1 );
		button1.setContentDescription( "Button 1" );
		button1.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
		button1.getLayoutParams().height = dpToPx( buttonHeight );
		button1.setOnClickListener( new Button1ClickListener( this ) );
		button1.setOnLongClickListener( new Button1LongClickListener( this ) );

		button2 = (Button) findViewById( R.id.button_2 );
		button2.setContentDescription( "Button 2" );
		button2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
		button2.getLayoutParams().height = dpToPx( buttonHeight );
		button2.setOnClickListener( new Button2ClickListener( this ) );
		button2.setOnLongClickListener( new Button2LongClickListener( this ) );

		button3 = (Button) findViewById( R.id.button_3 );
		button3.setContentDescription( "Button 3" );
		button3.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
		button3.getLayoutParams().height = dpToPx( buttonHeight );
		button3.setOnClickListener( new Button3ClickListener( this ) );
		button3.setOnLongClickListener( new Button3LongClickListener( this ) );

		// updateButtons runs here, again after the button actions load, and once more after
		// currentPage is reset, so the buttons always match the latest state.
		updateButtons();

		rainButton = (ImageButton) mapLayout.findViewById( R.id.button_rain );
		rainButton.setImageBitmap( tintBitmap( R.drawable.rain52, 80, 80, 80, 1.0f ) );
		rainButton.setContentDescription( "Wetter" );
		rainButton.setOnClickListener( new RainButtonListener( this ) );

		homeButton = (ImageButton) mapLayout.findViewById( R.id.button_home );
		homeButton.setContentDescription( "Home" );
		homeButton.setOnClickListener( new HomeButtonListener( this ) );

		searchButton = (ImageButton) mapLayout.findViewById( R.id.button_search );
		searchButton.setContentDescription( "Suche" );
		searchButton.setOnClickListener( new AddressDialogListener( this ) );

		lockButton = (ImageButton) mapLayout.findViewById( R.id.button_lock );
		lockButton.setContentDescription( "Lock" );
		lockButton.setOnClickListener( new LockButtonListener( this ) );

		modeButton = (ImageButton) mapLayout.findViewById( R.id.button_mode );
		modeButton.setContentDescription( "Modus" );
		modeButton.setOnClickListener( new ModeButtonListener( this ) );

		menuButton = (ImageButton) mapLayout.findViewById( R.id.button_menu );
		menuButton.setContentDescription( "Menu" );
		menuButton.setOnClickListener( new MenuButtonListener( this ) );

		zoomOutButton = (ImageButton) mapLayout.findViewById( R.id.button_zoom_out );
		zoomOutButton.setContentDescription( "Zoom Out" );
		zoomOutButton.setOnClickListener( new ZoomOutButtonListener( this ) );

		zoomInButton = (ImageButton) mapLayout.findViewById( R.id.button_zoom_in );
		zoomInButton.setContentDescription( "Zoom In" );
		zoomInButton.setOnClickListener( new ZoomInButtonListener( this ) );

		zoomFitButton = (ImageButton) mapLayout.findViewById( R.id.button_zoom_fit );
		zoomFitButton.setContentDescription( "Zoom Fit" );
		zoomFitButton.setOnClickListener( new ZoomFitButtonListener( this ) );

		initDataViews();


		// ---------------------------------------------------
		log("load layout");

		// This is the same preferences file the updater was given in logSystemInfo.
		SharedPreferences prefs = getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE );

		dataFieldMargin = prefs.getInt( "data_field_margin", 0 );
		dataFieldRadius = prefs.getInt( "data_field_radius", 0 );
		dataFieldBorder = prefs.getInt( "data_field_border", defaultDataFieldBorder );

		for ( int i = 0; i < pageViews.length; i++ ) {
			viewVisible[i] = prefs.getBoolean( "view_visible_" + i, defaultViewVisible[i] );
			log( format( "view  %d  visible = %b", i, viewVisible[i] ) );

			// When upgrading from a version below 1670, the saved field counts and background
			// colours are ignored, so the defaults apply. Field ids are always loaded, but only
			// saved values of 0 or more replace the defaults.
			if ( !isUpgrade || ( previousVersionCode >= 1670 ) ) {
				dataFields[i] = prefs.getInt( "data_fields_" + i, defaultDataFields[i] );
				bgColors[i][0] = prefs.getInt( "data_bg_clr1_" + i, defaultBgColors[i][0] );
				bgColors[i][1] = prefs.getInt( "data_bg_clr2_" + i, defaultBgColors[i][1] );
			}

			// Each page holds at most 12 field ids.
			for ( int j = 0; j < 12; j++ ) {
				int id = prefs.getInt( format( "field-%d-%d", i, j ), -1 );
				if ( id >= 0 ) fieldIds[i][j] = id;
			}
		}

		if ( !isUpgrade || ( previousVersionCode >= 1690 ) ) {
			for ( int i = 0; i < buttonActions.length; i++ ) {
				int action = prefs.getInt( "button_action_" + i, -1 );
				// Only actions from 0 to 16 are accepted; anything else keeps the default.
				if ( ( action >= 0 ) && ( action < 17 ) ) buttonActions[i] = action;
			}
		}

		// Upgrades from versions below 1793 always set button slot 10 to action 12, whatever was
		// saved, so buttonActions must have more than 10 entries.
		if ( isUpgrade && ( previousVersionCode < 1793 ) ) buttonActions[10] = 12;

		updateButtons();
		initPages();

		for ( int i = 0; i < pageViews.length; i++ ) {
			if ( pageViews[i] != null ) initPage( i );
		}

		currentPage = 0;
		updateButtons();
		showPages();
		// layoutReady is set only after every page is built and before the first updateDisplay
		// call.
		layoutReady = true;
		updateDisplay();
		showView( currentView );
		aboutLayout.setVisibility( View.GONE );
		updateTitle();
		keepScreenOn( true );

		log("startDataService: connect");
		sendServiceCommand( "connect", null, null );

		lastTick = 0 ;
		// The tick timer runs every 250 ms for 1073741824 ms, about 12.4 days, and calls onTimer
		// once for each new rounded second. At a clock time of 12,345,678 ms it rounds to second
		// 12,346 and calls onTimer(12,346,000). After that span onFinish runs and does nothing, so
		// the ticks stop.
		tickTimer = new CountDownTimer( 1073741824L, 250L ) {
			@Override
			public void onTick( long millis ) {
				double now = System.currentTimeMillis();
				long sec = Math.round( now / 1000.0 );
				if ( sec != lastTick ) {
					lastTick = sec;
					if ( !trackLoading ) onTimer( sec * 1000L );
				}
			}

			@Override
			public void onFinish() {}
		};
		tickTimer.start();


		// A crash report is sent only when a user is logged in and the report file exists. It goes
		// to serverHost on the fixed port 9667 in a background task.
		if ( !userName.equals( "" ) && crashReportFile.exists() ) {
			showToast( "Sending Crash Report" );
			ServerClient client = new ServerClient( this, null, clientVersion );
			client.setHost( serverHost );
			client.setPort( 9667 );
			client.setAppName( appName );
			client.setUser( userName );
			client.setCheckMode( "no_check" );
			new CrashReportTask( this, client ).start();
		}


		// check for updates in the background
		new MyThread() {
			@Override
			public void run() {

				boolean updating = false ;

				// Only builds with playStore equal to 0 check for updates themselves; other builds
				// skip straight to the release notes and power-save checks.
				if ( sTracksRoot.playStore == 0 ) {
					updater.setUrl( updateUrl );
					updater.setQuery( "" );
					if ( ( antAvailable == 1 ) && ( antPluginsVersion != null ) )
						updater.addQuery( "&ant=" + antPluginsVersion );
					updater.addQuery( "&msg=start" );

					float remote_version = updater.getRemoteVersion();

					log("");
					log("check for updates");
					log("client_version = " + clientVersion );
					log("remote_version = " + remote_version );
					log("");

					if ( remote_version > clientVersion ) {
						updating = true ;
						log("normal update");
						// On the one device model named here with ANT available, all ANT services
						// are stopped before a separate update task runs. Every other device uses
						// the updater directly.
						if ( ( antAvailable == 1 ) && Build.DEVICE.equals( "smultron" ) ) {
							sendServiceCommand( "ant_stop", "all", null );
							new UpdateTask( sTracksInit.this, remote_version ).start();
						} else {
							updater.startUpdate( true, remote_version );
						}
					} else if ( developerMode ) {
						updater.setUrl( develUpdateUrl );
						if ( appPackageName.endsWith( "devel" ) ) updater.setAppName( "stracks_devel" );
						if ( appPackageName.endsWith( "full" ) ) updater.setAppName( "stracks_full" );

						String remote_revision = updater.getRemoteRevision();
						String local_build_time = buildTime;
						String remote_build_time = updater.getRemoteBuildTime();

						log("");
						log("check for developer updates");
						log("local_revision  = " + revision );
						log("remote_revision = " + remote_revision );
						log("");
						log("local_build_time  = " + local_build_time );
						log("remote_build_time = " + remote_build_time );
						log("");

						// Revisions and build times are compared as strings, so the order is
						// lexicographic. A newer value in either one triggers an update.
						if ( ( remote_revision.compareTo( revision ) > 0 ) || ( remote_build_time.compareTo( local_build_time ) > 0 ) ) {
							updating = true ;
							log("developer update");
							if ( ( antAvailable == 1 ) && Build.DEVICE.equals( "smultron" ) ) {
								sendServiceCommand( "ant_stop", "all", null );
								new DevelUpdateTask( sTracksInit.this ).start();
							} else {
								updater.startUpdate( true, -1.0f );
							}
						}
					}
				}

				// The release notes or the power-save warning are shown only when no update was
				// started. The dialog is posted through the handler because this code runs on the
				// background thread.
				if ( !updating ) {
					if ( showReleaseNotes ) {
						showTextFile( releaseNotesFile, false );
					} else {
						PowerManager power_manager = (PowerManager) sTracksInit.this.getSystemService( Context.POWER_SERVICE );
						if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && power_manager.isPowerSaveMode() ) {
							DialogBuilder dlg = new DialogBuilder( sTracksInit.this, "Energiesparmodus" );
							dlg.setMessage( "Ein aktivierter Energiespar-\nmodus kann zu Problemen\nbei der Datenaufzeichnung\nf\u00fchren. Bitte deaktivieren\nSie den Energiesparmodus\nin den Systemeinstellungen.\n" );
							dlg.setPositiveButton( okLabel, new PowerSaveSettingsListener( sTracksInit.this ) );
							dlg.setNegativeButton( cancelLabel, null );
							handler.post( new ShowDialogRunnable( sTracksInit.this, dlg ) );
						}
					}
				}
			}
		}.start();

	}


	
	// -----------------------------------
	public void initStorageFolders()
	// -----------------------------------
	{	
		  // -------------------------------------------
		  // Setup Folders
		  // -------------------------------------------
		
		sdRoot = Environment.getExternalStorageDirectory() ; 
		// The internal files directory becomes programFolder below, so app data lives in internal
		// storage.
		filesDir = getFilesDir() ;
		extFilesDir = getExternalFilesDir(null) ;
		 
		 externalSdRoot = null ;
		 externalFilesDir = null ;

		 // On API 19 and later, the first external files directory that differs from the primary
		 // one counts as removable storage. Its root is the path before "/Android/", so
		 // "/storage/X/Android/data/p/files" gives "/storage/X".
		 if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			 
		        final File[] files = getExternalFilesDirs(null);
			    for (File file : files) {

			    	if ( file == null ) continue ;
			    
			    	String path = file.getPath() ;
			    	if ( ( extFilesDir == null ) || !( extFilesDir.getPath().equals( path )) ) {
			    		externalFilesDir = file ;
			    		
			    		int androidpos = path.indexOf("/Android/") ;
			    		if ( androidpos != -1 )   
			    		   externalSdRoot = new File ( path.substring(0,androidpos));
			    		break ;		    		
		    		}
			    	
			    }

		}

		 // programFolder is the parent of every data folder created below.
		 programFolder = filesDir;
		 
		 mapsDir = new File ( programFolder, "maps" ) ;
		 externalMapsDir = ( externalFilesDir != null ) ? new File( externalFilesDir, "maps" ) : null ;

		 tmpDir = new File ( programFolder, "tmp" ) ;
		 logDir = new File ( programFolder, "log" ) ;
		 gpsDir = new File ( programFolder, "gps" ) ;
		 exportDir = new File ( programFolder, "export" ) ;
		 
		 tracksDir = new File ( programFolder, "Tracks" ) ;
		 tracksTrashDir = new File ( tracksDir, "Trash" ) ;
		 tracksServerDir = new File ( tracksDir, "Server" ) ;
		 
		 coursesDir = new File ( programFolder, "Courses" ) ;
		 coursesTrashDir = new File ( coursesDir, "Trash" ) ;
		 coursesServerDir = new File ( coursesDir, "Server" ) ;
		 
		 wayPointsDir = new File ( programFolder, "WayPoints" ) ;
		 fotosDir = new File ( programFolder, "Fotos" ) ;
		 srtm3Dir = new File ( programFolder, "srtm3" ) ;

		 
		 // mkdir creates only one level, so each parent folder, such as Tracks or Courses, is
		 // created before its Trash and Server subfolders.
		 if ( !tracksDir.exists() ) tracksDir.mkdir();
		 if ( !tracksTrashDir.exists() ) tracksTrashDir.mkdir();
		 if ( !tracksServerDir.exists() ) tracksServerDir.mkdir();
		 
		 if ( !coursesDir.exists() ) coursesDir.mkdir();
		 if ( !coursesTrashDir.exists() ) coursesTrashDir.mkdir();
		 if ( !coursesServerDir.exists() ) coursesServerDir.mkdir();

		 if ( !exportDir.exists() ) exportDir.mkdir();
		 if ( !wayPointsDir.exists() ) wayPointsDir.mkdir();
		 
		 if ( !mapsDir.exists() ) mapsDir.mkdir();
		 if ( !logDir.exists() ) logDir.mkdir();
		 if ( !gpsDir.exists() ) gpsDir.mkdir();
		 if ( !srtm3Dir.exists() ) srtm3Dir.mkdir();
		 if ( !fotosDir.exists() ) fotosDir.mkdir();
		 if ( !tmpDir.exists() ) tmpDir.mkdir();
		 // The external maps folder is created only when external storage was found.
		 if ( !(externalMapsDir == null) && !externalMapsDir.exists() ) externalMapsDir.mkdir();
		 

		 releaseNotesFile = new File ( programFolder, "Release-Notes.txt" ) ;
		 gpsFile = new File ( gpsDir, "current_track.gps" ) ;

		 currentCourseFile = new File ( programFolder, "current_course.trk" ) ;

		 logFile = new File ( logDir, "logfile.txt" );
		 logFileSave = new File ( logDir, "logfile_save.txt" );
		 serviceLogFile = new File ( logDir, "service_log.txt" );
		 new File ( logDir, "tracklist_log.txt" );
		 crashReportFile = new File ( programFolder, "crash_report.txt" );
		 crashReportCopy = new File ( logDir, "crash_report.txt" );
		
		 // The previous run's log is renamed to logfile_save.txt before a new log is opened with
		 // overwrite.
		 if ( logFile.exists() ) logFile.renameTo( logFileSave );
		
		 try {
			 // If the writer cannot be opened, logWriter is left null.
			 logWriter = new BufferedWriter( new FileWriter(logFile, false));
		     } catch ( Exception e ) {
		    	 logWriter = null ;
		 }

		
		  String now = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" ).format( new java.util.GregorianCalendar().getTime() ) ;
		  
		  // buildTimeMillis is formatted in the same day.month.year pattern as the current time
		  // above.
		  java.util.Date build_date = new java.util.Date( buildTimeMillis );
		  SimpleDateFormat date_format =  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		  String date = date_format.format( build_date );

		  log("");
		  log(now);
		  log("");
		  log("elapsed time: " + ( System.currentTimeMillis() - startTime )  + " msec");
		  log("");
		  log("------------------------------");
		  log( format( "sTracks  %.3f", clientVersion) );
		  log("------------------------------");
		  log( appPackageName );
		  log("");
		  log("Version:      " + clientVersion );
		  log("Revision:     " + revision );
		  log("Build Time:   " + date );
		  log("Target SDK:   " + targetSdk );
		  log("Play Store:   " + sTracksRoot.playStore );

		  log("");
		  logFolder( "sd_root", sdRoot );
		  log("");
		  logFolder( "files_dir", filesDir );
		  log("");
		  logFolder( "ext_files_dir", extFilesDir );
		  log("");
		  logFolder( "external_sd_root",  externalSdRoot );
		  log("");
		  logFolder( "external_files_dir",  externalFilesDir );
		  log("");
		  logFolder( "program_folder",  programFolder );
		  
		  log("");


		  // Data from older installs is looked for in the sTracks folder at the root of external
		  // storage.
		  File folder = new File ( sdRoot, "sTracks" );
		  logFolder( "Legacy folder",  folder );
		  log("");

		  log("CHECK: copy data ?"); 
		  
		  // The copy is done at most once. A tag file, a missing storage permission or a missing
		  // legacy folder each skip it, and the checks are made in that order.
		  File copied_tag = new File ( programFolder, "copied.tag" ) ;
		  if ( copied_tag.exists() ) {
		  	log("");
		  	log("NO: Tag-File exists." ); 
		  } else if ( !this.permissions.isGranted( 
		          android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
		  	log("");
		  	log("NO: missing permission (WRITE_EXTERNAL_STORAGE)" ); 		  
		  } else if ( !folder.exists() ) {
			  	log("");
			  	log("NO: Legacy Folder does not exist." ); 	
   		  } else {

			  	log("");
			  	log("YES: Copy Data" ); 			  
			  	showToast("Copy Data" );
			  						
					// Copying runs on a background thread so that startup is not held up.
					new MyThread() {
						@Override
		    			public void run() {

		    				File in_file   = new File ( folder, "Tracks" );
		    				copyFolder( in_file, tracksDir);
		    				//----------------
		    							
		    				in_file   = new File (  folder, "Courses" );
		    				copyFolder( in_file, coursesDir);
		    				//---------------
		    				
		    				in_file = new File ( folder, "WayPoints" );
		    				copyFolder( in_file, wayPointsDir);
		    				//----------------
		    				
		    				in_file = new File ( folder, "srtm3" );
		    				copyFolder( in_file, srtm3Dir);
		    				//----------------

		    				try {
		    					// The tag file is created after all four copyFolder calls return,
		    					// whatever their outcome, and any error from creating it is
		    					// ignored.
		    					copied_tag.createNewFile();
		    				} catch (Exception e) {};

		    				}
		    				
		    			}.start();
			  
		  }

	}
	
}
