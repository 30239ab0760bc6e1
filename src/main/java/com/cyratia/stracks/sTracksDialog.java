/*
 * Keeps the app's settings in shared preferences: loadPreferences reads them into fields and
 * savePreferences writes them back. It also builds German or English label text from the language
 * setting. onCreate calls loadPreferences before loadLabels, so labels follow the stored language.
 * The dialog helpers size views in dp, parse edited numbers with a fallback, and post messages
 * through handler so they can be shown from any thread. Server choice, tile source, SRTM3
 * downloads and commands to the data service, sent as intents carrying cmd, arg and extra, also go
 * through here.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyratia.share.system.MyThread;
import com.cyratia.stracks_full.R;

import java.util.Arrays;

import dialog.DialogBuilder;
import elevation.ElevationModel;

/**
 * Settings: loading and saving them, the labels of each language, and the helpers of the
 * settings dialogs.
 */
public abstract class sTracksDialog extends sTracksLayout {

	public abstract void showExpertConfig();

	public abstract void showServerConfig();

	public abstract void showStyleConfig();

	// -----------------------------------------------------------
	// preferences ("sTracksPrefsFile")
	// -----------------------------------------------------------
	void loadPreferences() {
		// Each key falls back to the field's current value, so settings that were never saved keep
		// their defaults.
		SharedPreferences p = preferences();
		language = p.getString("language", language);
		imperialUnits = p.getInt("imperial_units", imperialUnits);
		showHelp = p.getBoolean("show_help", showHelp);
		advancedMode = p.getBoolean("advanced_mode", advancedMode);
		autoStart = p.getBoolean("auto_start", autoStart);
		recordingMode = p.getInt("recording_mode", recordingMode);
		lapMode = p.getInt("lap_mode", lapMode);
		lapTime = p.getInt("lap_time", lapTime);
		lapDistance = p.getInt("lap_distance", lapDistance);
		ascentFilter = p.getFloat("ascent_filter", ascentFilter);
		accuracyFilter = p.getFloat("accuracy_filter", accuracyFilter);
		pointMinDist = p.getFloat("point_min_dist", pointMinDist);
		calibrationDist = p.getFloat("calibration_dist", calibrationDist);
		simplifyEps = p.getFloat("simplify_eps", simplifyEps);
		simplifyBound = p.getInt("simplify_bound", simplifyBound);
		breakLimit = p.getLong("break_limit", breakLimit);
		backlightTimeout = p.getLong("backlight_timeout", backlightTimeout);
		birthDate = p.getLong("birth_date", birthDate);
		brightness = p.getInt("brightness", brightness);
		interactionTimeout = p.getInt("interaction_timeout", interactionTimeout);
		dialogStyle = p.getInt("dialog_style", dialogStyle);
		menuStyle = p.getInt("menu_style", menuStyle);
		weight = p.getFloat("weight", weight);
		height = p.getFloat("height", height);
		maxHeartRate = p.getInt("max_heart_rate", maxHeartRate);
		heartRateLimit = p.getInt("heart_rate_limit", heartRateLimit);
		trackWidth = p.getInt("track_width", trackWidth);
		trackBorderWidth = p.getInt("track_border_width", trackBorderWidth);
		pointWidth = p.getInt("point_width", pointWidth);
		trackColor = p.getInt("track_color", trackColor);
		mapMode = p.getInt("map_mode", mapMode);
		useBarometer = p.getBoolean("use_barometer", useBarometer);
		useSrtm3 = p.getBoolean("use_srtm3", useSrtm3);
		useExternalSd = p.getBoolean("use_external_sd", useExternalSd);
		showWaypoints = p.getBoolean("show_waypoints", showWaypoints);
		showSrtm3 = p.getBoolean("show_srtm3", showSrtm3);
		showCalibrationPoints = p.getBoolean("show_calibration_points", showCalibrationPoints);
		showCourse = p.getBoolean("show_course", showCourse);
		showDistance = p.getBoolean("show_distance", showDistance);
		showHome = p.getBoolean("show_home", showHome);
		showTrack = p.getBoolean("show_track", showTrack);
		liveTracking = p.getBoolean("live_tracking", liveTracking);
		tileSource = p.getString("tile_source", tileSource);
		webExtraUrl = p.getString("web_extra_url", webExtraUrl);
		demServer = p.getString("dem_server", demServer);
		serviceServer = p.getString("service_server", serviceServer);
		serviceServerName = p.getString("service_server_name", serviceServerName);
		wpServer = p.getString("wp_server", wpServer);
		wxServer = p.getString("wx_server", wxServer);
		userName = p.getString("user_name", userName);
		password = p.getString("password", password);
		serverHost = p.getString("server_host", serverHost);
		serverUrl = p.getString("server_url", serverUrl);
		updateUrl = p.getString("update_url", updateUrl);
		develUpdateUrl = p.getString("devel_update_url", develUpdateUrl);
		stravaToken = p.getString("strava_token", stravaToken);
		stravaAthlete = p.getString("strava_athlete", stravaAthlete);
		heartrateSensorId = p.getString("heartrate_sensor_id", heartrateSensorId);
		powerSensorId = p.getString("power_sensor_id", powerSensorId);
		cadenceSensorId = p.getString("cadence_sensor_id", cadenceSensorId);
		wayPointNumber = p.getInt("waypoint_number", wayPointNumber);
		// The default is 0 rather than the field, so a first run reads 0 and onCreate does not
		// treat it as an upgrade.
		previousVersionCode = p.getInt("version_code", 0);
		// The home exists only when home_latitude is stored. Stored as a float, a latitude near
		// 48° is precise to about 2^-18 ≈ 3.8e-6 degrees, roughly 0.4 m.
		if (p.contains("home_latitude")) {
			homeLocation = new Location("home");
			homeLocation.setLatitude(p.getFloat("home_latitude", 0));
			homeLocation.setLongitude(p.getFloat("home_longitude", 0));
			homeLocation.setAltitude(p.getFloat("home_altitude", 0));
		}
	}

	/**
	 * Writes every setting, the page layout and the button assignments.
	 */
	@Override
	public void savePreferences(boolean commit) {
		SharedPreferences.Editor e = preferences().edit();
		e.putString("language", language);
		e.putInt("imperial_units", imperialUnits);
		e.putBoolean("show_help", showHelp);
		e.putBoolean("advanced_mode", advancedMode);
		e.putBoolean("auto_start", autoStart);
		e.putInt("recording_mode", recordingMode);
		e.putInt("lap_mode", lapMode);
		e.putInt("lap_time", lapTime);
		e.putInt("lap_distance", lapDistance);
		e.putFloat("ascent_filter", ascentFilter);
		e.putFloat("accuracy_filter", accuracyFilter);
		e.putFloat("point_min_dist", pointMinDist);
		e.putFloat("calibration_dist", calibrationDist);
		e.putFloat("simplify_eps", simplifyEps);
		e.putInt("simplify_bound", simplifyBound);
		e.putLong("break_limit", breakLimit);
		e.putLong("backlight_timeout", backlightTimeout);
		e.putLong("birth_date", birthDate);
		e.putInt("brightness", brightness);
		e.putInt("interaction_timeout", interactionTimeout);
		e.putInt("dialog_style", dialogStyle);
		e.putInt("menu_style", menuStyle);
		e.putFloat("weight", weight);
		e.putFloat("height", height);
		e.putInt("max_heart_rate", maxHeartRate);
		e.putInt("heart_rate_limit", heartRateLimit);
		e.putInt("track_width", trackWidth);
		e.putInt("track_border_width", trackBorderWidth);
		e.putInt("point_width", pointWidth);
		e.putInt("track_color", trackColor);
		e.putInt("map_mode", mapMode);
		e.putBoolean("use_barometer", useBarometer);
		e.putBoolean("use_srtm3", useSrtm3);
		e.putBoolean("use_external_sd", useExternalSd);
		e.putBoolean("show_waypoints", showWaypoints);
		e.putBoolean("show_srtm3", showSrtm3);
		e.putBoolean("show_calibration_points", showCalibrationPoints);
		e.putBoolean("show_course", showCourse);
		e.putBoolean("show_distance", showDistance);
		e.putBoolean("show_home", showHome);
		e.putBoolean("show_track", showTrack);
		e.putBoolean("live_tracking", liveTracking);
		e.putString("tile_source", tileSource);
		e.putString("web_extra_url", webExtraUrl);
		e.putString("dem_server", demServer);
		e.putString("service_server", serviceServer);
		e.putString("service_server_name", serviceServerName);
		e.putString("wp_server", wpServer);
		e.putString("wx_server", wxServer);
		e.putString("user_name", userName);
		e.putString("password", password);
		e.putString("server_host", serverHost);
		e.putString("server_url", serverUrl);
		e.putString("update_url", updateUrl);
		e.putString("devel_update_url", develUpdateUrl);
		e.putString("strava_token", stravaToken);
		e.putString("strava_athlete", stravaAthlete);
		e.putString("heartrate_sensor_id", heartrateSensorId);
		e.putString("power_sensor_id", powerSensorId);
		e.putString("cadence_sensor_id", cadenceSensorId);
		e.putInt("waypoint_number", wayPointNumber);
		// The running version is stored, so the next start reads it back as previousVersionCode
		// and no longer sees an upgrade.
		e.putInt("version_code", versionCode);
		if (homeLocation != null) {
			e.putFloat("home_latitude", (float) homeLocation.getLatitude());
			e.putFloat("home_longitude", (float) homeLocation.getLongitude());
			e.putFloat("home_altitude", (float) homeLocation.getAltitude());
		} else {
			// Only the latitude is removed; the longitude and altitude keys may stay, but
			// loadPreferences ignores them without it.
			e.remove("home_latitude");
		}
		e.putInt("data_field_margin", dataFieldMargin);
		e.putInt("data_field_radius", dataFieldRadius);
		e.putInt("data_field_border", dataFieldBorder);
		// viewVisible, dataFields, bgColors and fieldIds need at least pageViews.length entries,
		// and each fieldIds row needs 12.
		for (int i = 0; i < pageViews.length; i++) {
			e.putBoolean("view_visible_" + i, viewVisible[i]);
			e.putInt("data_fields_" + i, dataFields[i]);
			e.putInt("data_bg_clr1_" + i, bgColors[i][0]);
			e.putInt("data_bg_clr2_" + i, bgColors[i][1]);
			// Keys look like "field-2-11", giving page 2 and field 11.
			for (int j = 0; j < 12; j++) e.putInt(format("field-%d-%d", i, j), fieldIds[i][j]);
		}
		for (int i = 0; i < buttonActions.length; i++) e.putInt("button_action_" + i, buttonActions[i]);
		// commit writes synchronously and blocks; apply returns at once and writes in the
		// background.
		if (commit) e.commit();
		else e.apply();
	}

	/**
	 * Writes only the button keys, with a synchronous commit, then redraws the buttons to match.
	 */
	public void saveButtonActions() {
		SharedPreferences.Editor e = preferences().edit();
		for (int i = 0; i < buttonActions.length; i++) e.putInt("button_action_" + i, buttonActions[i]);
		e.commit();
		updateButtons();
	}

	// -----------------------------------------------------------
	// labels
	// -----------------------------------------------------------
	void loadLabels() {
		// Only the exact value "Deutsch" selects German; any other language, or an unknown one,
		// gets English.
		boolean de = language.equals("Deutsch");
		aboutLabel = de ? "Über sTracks" : "About";
		accountLabel = de ? "Angemeldet als" : "Logged in as";
		addressLabel = de ? "Adresse" : "Address";
		altitudeLabel = de ? "Höhe" : "Altitude";
		altitudeTitle = de ? "Höhenberechnung" : "Altitude Computation";
		archiveLabel = de ? "Archiv" : "Archive";
		backlightTimeoutLabel = de ? "Beleuchtungsdauer" : "Backlight Timeout";
		barChartLabel = de ? "Minuten je Zone" : "Minutes per Zone";
		baroLabel = de ? "Barometer" : "Barometer";
		birthDateLabel = de ? "Geburtsdatum" : "Date of Birth";
		brightnessLabel = de ? "Helligkeit" : "Brightness";
		buttonsLabel = de ? "Tasten" : "Buttons";
		cadenceLabel = de ? "Trittfrequenz" : "Cadence";
		calibrateLabel = de ? "Kalibrieren" : "Calibrate";
		cancelLabel = de ? "Abbrechen" : "Cancel";
		cityLabel = de ? "Stadt" : "City";
		courseLabel = de ? "Strecke" : "Course";
		dataPagesLabel = de ? "Datenseiten" : "Data Pages";
		dialogStyleLabel = de ? "Dialoge" : "Dialogs";
		displayLabel = de ? "Anzeige" : "Display";
		distanceLabel = de ? "Distanz" : "Distance";
		durationLabel = de ? "Dauer" : "Duration";
		elevationDataLabel = de ? "Höhendaten" : "Elevation Data";
		expertTitle = de ? "Experten-Einstellungen" : "Expert Settings";
		externalSdLabel = de ? "Externe SD-Karte" : "External SD Card";
		fieldLabel = de ? "Feld" : "Field";
		fieldsConfigLabel = de ? "Datenfelder" : "Data Fields";
		filterLabel = de ? "Anstiegsfilter (m)" : "Ascent Filter (m)";
		heartrateLabel = de ? "Herzfrequenz" : "Heart Rate";
		heartRateLimitLabel = de ? "HF-Grenze" : "HR Limit";
		heightLabel = de ? "Größe (cm)" : "Height (cm)";
		helpLabel = de ? "Hilfe" : "Help";
		imperialLabel = de ? "Imperial" : "Imperial";
		keysLabel = de ? "Tasten" : "Keys";
		languageLabel = de ? "Sprache" : "Language";
		loadingTitle = de ? "Lade Track" : "Loading Track";
		loginLabel = de ? "Anmelden" : "Login";
		logoutLabel = de ? "Abmelden" : "Logout";
		mapConfigLabel = de ? "Karte" : "Map";
		mapTitle = de ? "Karten-Einstellungen" : "Map Settings";
		mapTypeLabel = de ? "Kartentyp" : "Map Type";
		maxHeartRateLabel = de ? "Max. HF" : "Max. HR";
		menuStyleLabel = de ? "Menüs" : "Menus";
		metricLabel = de ? "Metrisch" : "Metric";
		noAccountLabel = de ? "Kein Konto" : "No account";
		noAntMessage = de ? "ANT+ ist nicht installiert." : "ANT+ is not installed.";
		noMapLabel = de ? "Keine Karte" : "No Map";
		offLabel = de ? "aus" : "off";
		okLabel = "OK";
		pagesLabel = de ? "Seiten" : "Pages";
		pointWidthLabel = de ? "Punktbreite" : "Point Width";
		powerLabel = de ? "Leistung" : "Power";
		recordingLabel = de ? "Aufzeichnung" : "Recording";
		recordingModeLabel0 = de ? "Zeitbasiert" : "Time based";
		recordingModeLabel1 = de ? "Distanzbasiert" : "Distance based";
		resetLabel = de ? "Zurücksetzen" : "Reset";
		searchLabel = de ? "Suchen" : "Search";
		sensorsLabel = de ? "Sensoren" : "Sensors";
		serverTitle = de ? "Server" : "Servers";
		settingsLabel = de ? "Einstellungen" : "Settings";
		speedLabel = de ? "Geschwindigkeit" : "Speed";
		srtm3Label = de ? "SRTM3-Höhendaten" : "SRTM3 Elevation Data";
		srtm3LayerLabel = de ? "SRTM3-Raster" : "SRTM3 Grid";
		statisticsLabel = de ? "Statistik" : "Statistics";
		streetLabel = de ? "Straße" : "Street";
		styleTitle = de ? "Darstellung" : "Appearance";
		systemLabel = de ? "System" : "System";
		timeLabel = de ? "Zeit" : "Time";
		trackConfigLabel = de ? "Track-Darstellung" : "Track Display";
		trackWidthLabel = de ? "Trackbreite" : "Track Width";
		userDataLabel = de ? "Benutzerdaten" : "User Data";
		voiceConfigLabel = de ? "Sprachausgabe" : "Voice Output";
		waypointsLabel = de ? "Wegpunkte" : "Waypoints";
		weightLabel = de ? "Gewicht (kg)" : "Weight (kg)";
		autoStartText = de ? "Aufzeichnung startet bei Bewegung." : "Recording starts when you move.";
		// The program title comes from the app resources and does not depend on the language.
		programTitle = getString(R.string.app_name);
		// Both arrays keep the same order: Back, three buttons, Menu, Search.
		keyNames = de ? new String[] { "Zurück", "Taste 1", "Taste 2", "Taste 3", "Menü", "Suche" }
				: new String[] { "Back", "Button 1", "Button 2", "Button 3", "Menu", "Search" };
		// by action code: 0 is none
		modeNames = de ? new String[] { "-", "Start/Stop", "Pause", "Runde", "Nächste Seite", "Vorige Seite", "Menü",
				"Karte", "Zoom +", "Zoom -", "Sperre", "Wegpunkt", "Position", "Home", "Statistik", "Regenradar",
				"Einstellungen" }
				: new String[] { "-", "Start/Stop", "Pause", "Lap", "Next Page", "Previous Page", "Menu", "Map", "Zoom +",
				"Zoom -", "Lock", "Waypoint", "Locate", "Home", "Statistics", "Rain Radar", "Settings" };
		// Index 3 is Map, the page type that action 7 in performAction looks for.
		pageNames = de ? new String[] { "Daten 1", "Daten 2", "Daten 3", "Karte", "Balken", "Höhe", "Herzfrequenz",
				"Leistung", "Geschwindigkeit" }
				: new String[] { "Data 1", "Data 2", "Data 3", "Map", "Bar Charts", "Altitude", "Heart Rate", "Power",
				"Speed" };
		// The English list has 75 entries. The two lists pair up by index, so an entry added to
		// one needs its partner at the same place in the other.
		String[] en = { "Empty", "Distance", "Time", "Clock", "Lap Time", "Lap", "Speed", "Avg Speed", "Max Speed",
				"Altitude", "Ascent", "Descent", "GPS Altitude", "Baro Altitude", "SRTM3 Altitude", "Latitude",
				"Longitude", "Date", "Heading", "Light", "Satellites", "Battery", "Heart Rate", "Max HR", "Min HR",
				"Avg HR", "GPS Accuracy", "Home Distance", "Pressure", "Sensor Distance", "Cadence", "Avg Cadence",
				"Max Cadence", "Power", "Avg Power", "Max Power", "Moving Time", "Lap Distance", "Slope",
				"Lap Avg Speed", "HR %Max", "Sensor Speed", "Torque", "Web Extra", "HR Reserve", "Compass", "HRV Time",
				"Artefacts", "SDNN", "RMSSD", "ln RMSSD", "HRV Score", "pNN50", "RMSSD Max", "Course Distance",
				"Course Ascent", "Distance Left", "Ascent Left", "Off Course", "Course Total", "Course Total Ascent",
				"Track Points", "Pressure NN", "Calibration", "Max Memory", "Free Memory", "New ANT Devices", "HR State",
				"Power State", "Cadence State", "GPS", "HRR Max", "RMSSD Min", "HRR Min", "Uptime" };
		String[] deNames = { "Leer", "Distanz", "Zeit", "Uhrzeit", "Rundenzeit", "Runde", "Geschw.", "Ø Geschw.",
				"Max. Geschw.", "Höhe", "Anstieg", "Abstieg", "GPS-Höhe", "Baro-Höhe", "SRTM3-Höhe", "Breite", "Länge",
				"Datum", "Richtung", "Licht", "Satelliten", "Akku", "Herzfrequenz", "Max. HF", "Min. HF", "Ø HF",
				"GPS-Genauigkeit", "Distanz Home", "Luftdruck", "Sensor-Distanz", "Trittfrequenz", "Ø Trittfrequenz",
				"Max. Trittfrequenz", "Leistung", "Ø Leistung", "Max. Leistung", "Fahrzeit", "Rundendistanz",
				"Steigung", "Ø Rundengeschw.", "HF %Max", "Sensor-Geschw.", "Drehmoment", "Web Extra", "HF-Reserve",
				"Kompass", "HRV-Zeit", "Artefakte", "SDNN", "RMSSD", "ln RMSSD", "HRV-Wert", "pNN50", "RMSSD Max",
				"Strecke Distanz", "Strecke Anstieg", "Rest Distanz", "Rest Anstieg", "Abweichung", "Strecke Gesamt",
				"Strecke Anstieg ges.", "Trackpunkte", "Luftdruck NN", "Kalibrierung", "Max. Speicher",
				"Freier Speicher", "Neue ANT-Geräte", "HF-Status", "Leistung-Status", "TF-Status", "GPS", "HRR Max",
				"RMSSD Min", "HRR Min", "Laufzeit" };
		// copyOf pads with null if a list has fewer than 75 entries and cuts off any beyond 75.
		fieldNames = Arrays.copyOf(de ? deNames : en, 75);
	}

	// -----------------------------------------------------------
	// dialog helpers
	// -----------------------------------------------------------

	/**
	 * Gives the dialog a help icon that shows the help page from the assets' help folder, where
	 * help pages are installed.
	 */
	public void setHelpPage(DialogBuilder builder, final String page) {
		// No icon appears when help is switched off or the assets have no help folder; onCreate
		// sets helpAvailable.
		if (!showHelp || !helpAvailable) return;
		builder.setHelpIcon(R.drawable.help48, new View.OnClickListener() {
			public void onClick(View v) {
				DialogBuilder help = new DialogBuilder(sTracksDialog.this, helpLabel);
				WebView web = new WebView(sTracksDialog.this);
				web.loadUrl("file:///android_asset/help/" + page);
				help.setView(web);
				help.setPositiveButton(okLabel, null);
				help.show();
			}
		});
	}

	/**
	 * The view must sit in a LinearLayout, or the cast fails.
	 */
	public void setWeight(View v, float weight) {
		((LinearLayout.LayoutParams) v.getLayoutParams()).weight = weight;
		// A text view gets width 0 so that the weight alone decides its width.
		if (v instanceof TextView) v.getLayoutParams().width = 0;
	}

	/**
	 * The view must already have layout params, or this throws.
	 */
	public void setWidth(View v, int dp) {
		v.getLayoutParams().width = dpToPx(dp);
	}

	/**
	 * The view's layout params must be margin params, or the cast fails.
	 */
	public void setMarginTop(View v, int dp) {
		((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = dpToPx(dp);
	}

	public void setMarginBottom(View v, int dp) {
		((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = dpToPx(dp);
	}

	public void setMargins(View v, int left, int top, int right, int bottom) {
		((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
	}

	public void setViewPadding(View v, int dp) {
		int p = dpToPx(dp);
		v.setPadding(p, p, p, p);
	}

	public void setViewBorder(View v, int dp) {
		// A light fill, a gray border dp wide, and 4 dp rounded corners.
		GradientDrawable d = new GradientDrawable();
		d.setColor(0xfff4f4f4);
		d.setStroke(dpToPx(dp), 0xff909090);
		d.setCornerRadius(dpToPx(4));
		v.setBackground(d);
	}

	public void adjustButton(RadioButton button, int dp) {
		// Vertical padding becomes dp + 6; for example, 4 gives 10 dp top and bottom, while the
		// side padding is kept.
		button.setPadding(button.getPaddingLeft(), dpToPx(dp + 6), button.getPaddingRight(), dpToPx(dp + 6));
	}

	/**
	 * The text's number, or dflt when it is not one.
	 */
	public float parseFloat(Editable text, float dflt) {
		try {
			// "72,5" and "72.5" both give 72.5. Empty or non-numeric text throws
			// NumberFormatException and returns dflt.
			return Float.parseFloat(text.toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public int parseInt(Editable text, int dflt) {
		try {
			// There is no comma handling, so "75.5" or empty text returns dflt.
			return Integer.parseInt(text.toString().trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public void showMessage(String msg) {
		// Posted through handler, so it can be called from any thread.
		handler.post(new ShowMessageTask(this, msg));
	}

	/**
	 * A message dialog; with ms > 0 it closes itself after that time.
	 */
	public void showMessage(final String title, final String msg, final long ms) {
		handler.post(new Runnable() {
			public void run() {
				final DialogBuilder d = new DialogBuilder(sTracksDialog.this, title);
				d.setMessage(msg);
				d.setPositiveButton(okLabel, null);
				d.show();
				// With ms 3000 the dialog closes three seconds after it appears; with ms 0 or less
				// it stays until OK.
				if (ms > 0) handler.postDelayed(new Runnable() {
					public void run() {
						d.dismiss();
					}
				}, ms);
			}
		});
	}

	/**
	 * Shows the Strava athlete (first name, last name, expiry) in the accounts dialog.
	 */
	class StravaAthleteUpdater implements Runnable {
		/**
		 * Must hold at least three entries: first name, last name and expiry.
		 */
		final String[] athlete;

		StravaAthleteUpdater(Object loader, String[] athlete) {
			this.athlete = athlete;
		}

		public void run() {
			// Returns without a change while athleteName is null.
			if (athleteName == null) return;
			athleteName.setText(athlete[0] + " " + athlete[1]);
			athleteExpires.setText(athlete[2]);
		}
	}

	/**
	 * Makes url the elevation server when it is one of them, the service server otherwise.
	 */
	public void applyServer(String url) {
		// A URL from the demServers list changes only the elevation server and leaves the service
		// settings untouched.
		if (Arrays.asList(demServers).contains(url)) {
			demServer = url;
			return;
		}
		// The radar base is reset from wxServer before the service server changes.
		if (mapView != null) mapView.setRadarBaseUrl(wxServer);
		serviceServer = url;
		serverUrl = url;
		serverHost = url.replace("http://", "").replace("https://", "").split("/")[0];
	}

	public void applyStyle() {
		DialogBuilder.defaultStyle = dialogStyle;
		if (mainMenu != null) mainMenu.setMode(menuStyle);
	}

	public void refreshMap() {
		if (mapView == null) return;
		mapView.refresh();
		// The cast requires this object to be a sTracksActivity. The redraw is posted, so it runs
		// after mapView.refresh.
		handler.post(new DispatchRunnable(new TrackRedrawTask((sTracksActivity) this)));
	}

	public void updateViews() {
		refresh();
	}

	public void setTileSource(String source) {
		// The choice is stored even without a map view, so a view created later can use it.
		tileSource = source;
		if (mapView != null) mapView.setTileSource(source);
	}

	/**
	 * Fetches the SRTM3 tile of the current (or last known) position from the elevation server.
	 */
	public void downloadDem(boolean ask) {
		// The position is taken once, when the call is made; moving during the download does not
		// change the tile.
		final Location at = currentLocation != null ? currentLocation : lastKnownLocation;
		if (at == null) {
			showToast("SRTM3: no position");
			return;
		}
		// The fetch runs on its own thread so the download does not block the screen.
		new MyThread() {
			public void run() {
				double h = new ElevationModel(srtm3Dir, at, demServer).fetchElevation(at);
				// A result at or below ElevationModel.UNKNOWN counts as a failure.
				showToast(h <= ElevationModel.UNKNOWN ? "SRTM3: download failed" : format("SRTM3: %.0f m", h));
			}
		}.start();
	}

	public void showTileDownload() {
		// The cast requires this object to be a sTracksConfig.
		new TileSelectionTask((sTracksConfig) this).show();
	}

	/**
	 * A command for the data service (the app's own DataService).
	 */
	public void sendServiceCommand(String cmd, String arg, String extra) {
		Intent intent = new Intent("com.cyratia.stracks.SERVICE_COMMAND");
		// Setting the package makes the intent explicit, which startService requires on current
		// Android versions.
		intent.setPackage(getPackageName());
		intent.putExtra("cmd", cmd);
		intent.putExtra("arg", arg);
		intent.putExtra("extra", extra);
		try {
			// startService can throw, for example when the app is not allowed to start a service
			// from the background. The command is then only logged, so callers such as
			// performAction carry on with their local state changed.
			startService(intent);
		} catch (Exception e) {
			log("service command " + cmd + ": " + e);
		}
	}
}
