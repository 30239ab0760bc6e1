/*
 * On OK, resets each checked group in a fixed order: settings, button actions, page layout, home,
 * then statistics. Afterwards the config is always saved, refreshed and, with a map overlay,
 * redrawn. resetSettings also trims the preferences file and reloads it.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/**
 * OK of the reset dialog: each checked group goes back to its defaults.
 */
class ResetConfigOkListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;
	final CheckBox settings, keys, pages, home, statistics;

	ResetConfigOkListener( sTracksConfig _config, CheckBox _settings, CheckBox _keys, CheckBox _pages, CheckBox _home, CheckBox _statistics )
	{
		config = _config;
		settings = _settings;
		keys = _keys;
		pages = _pages;
		home = _home;
		statistics = _statistics;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		final sTracksConfig c = config;

		if (settings.isChecked())
			resetSettings();

		if (keys.isChecked())
		{
			// A cloned array, so later edits to buttonActions leave DEFAULT_BUTTON_ACTIONS
			// unchanged.
			c.buttonActions = sTracksRoot.DEFAULT_BUTTON_ACTIONS.clone();
			c.updateButtons();
		}

		if (pages.isChecked())
		{
			c.initDataViews();
			c.dataFieldMargin = 0;
			c.dataFieldRadius = 0;
			c.dataFieldBorder = c.defaultDataFieldBorder;
			// Only pages 0 to 2 hold data fields, and only those already built are rebuilt.
			for (int i = 0; i < 3; i++)
				if (c.pageViews[i] != null) c.initPage( i );
			if (c.pager != null) c.showPages();
		}

		if (home.isChecked())
		{
			c.homeLocation = null;
			// The overlay keeps its own home marker, so it is cleared too when the map exists.
			if (c.mapOverlay != null) c.mapOverlay.setHome( null );
		}

		if (statistics.isChecked())
		{
			c.distance = c.ascent = c.descent = c.maxSpeed = c.lapDistanceStart = 0;
			c.movingTime = c.trackTime = c.lapStartTime = c.lapStartMoving = 0;
			c.lapNumber = 0;
			c.heartrateSum = c.heartrateCount = c.powerSum = c.powerCount = c.cadenceSum = c.cadenceCount = 0;
			c.heartrateMax = c.heartrateMin = c.powerMax = 0;
			c.cadenceMax = 0;
		}

		// Runs even with no box checked, so the file and the screen always match the fields
		// afterwards.
		c.savePreferences( true );
		c.refresh();
		if (c.mapOverlay != null) c.refreshMap();
	}

	/**
	 * The settings that the dialogs edit take their defaults; the preferences file keeps only the
	 * page layout, the buttons and the home position, and the rest is read back from it.
	 */
	void resetSettings()
	{
		final sTracksConfig c = config;
		// These defaults are set before the file is trimmed and reloaded.
		c.lapMode = 0; c.lapTime = 10; c.lapDistance = 5; c.autoStart = false;
		c.backlightTimeout = 0; c.brightness = 0; c.interactionTimeout = 5;
		c.weight = 75.0f; c.height = 178.0f; c.maxHeartRate = 185; c.heartRateLimit = 160;
		c.ascentFilter = c.defaultAscentFilter; c.calibrationDist = c.defaultCalibrationDist;
		c.accuracyFilter = 30.0f; c.pointMinDist = 5.0f; c.breakLimit = 90000;
		c.simplifyEps = 0.0f; c.simplifyBound = 0; c.recordingMode = 0;
		c.useBarometer = true; c.useSrtm3 = true;
		c.trackWidth = 6; c.trackBorderWidth = 9; c.pointWidth = 10; c.trackColor = 0xffc00000;
		c.showTrack = true; c.showCourse = true; c.showHome = true; c.showDistance = false;
		c.showWaypoints = true; c.showSrtm3 = false; c.showCalibrationPoints = false;
		c.dialogStyle = 0; c.menuStyle = 0; c.imperialUnits = 0; c.showHelp = true;
		c.language = "English";

		// Removes every stored key whose name fails keep; keys for pages, buttons and home stay in
		// the file.
		SharedPreferences prefs = c.getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet())
			if (!keep( key )) editor.remove( key );
		// commit writes synchronously, so loadPreferences on the next line already reads the
		// trimmed file.
		editor.commit();
		c.loadPreferences();

		// Pushes the reset values into language, brightness and screen-on, into audio on an
		// sTracksTimer only, and into the overlay's settings.
		LanguageConfigOkListener.applyLanguage( c );
		BrightnessSeekListener.applyBrightness( c );
		c.keepScreenOn( true );
		if (c instanceof sTracksTimer) ((sTracksTimer) c).initAudio();
		if (c.mapOverlay != null)
		{
			c.mapOverlay.setTrackWidth( c.trackWidth );
			c.mapOverlay.setTrackBorderWidth( c.trackBorderWidth );
			c.mapOverlay.setPointWidth( c.pointWidth );
			c.mapOverlay.setTrackColor( c.trackColor );
			c.mapOverlay.setShowTrack( c.showTrack );
			c.mapOverlay.setShowCourse( c.showCourse );
			c.mapOverlay.setShowHome( c.showHome );
			c.mapOverlay.setShowDistance( c.showDistance );
			c.mapOverlay.setShowWaypoints( c.showWaypoints );
			c.mapOverlay.setShowSrtm3( c.showSrtm3 );
			c.mapOverlay.setShowCalibrationPoints( c.showCalibrationPoints );
			c.mapOverlay.setSimplifyEps( c.simplifyEps );
			c.mapOverlay.setSimplifyBound( c.simplifyBound );
		}
		c.updateButtons();
		c.updateTitle();
	}

	/**
	 * Pure prefix test. Any key starting with view_visible_, data_fields_, button_action_ or
	 * another listed prefix is kept; all other keys are removed.
	 */
	static boolean keep( String key )
	{
		return key.startsWith( "view_visible_" ) || key.startsWith( "data_fields_" ) || key.startsWith( "data_bg_clr" )
				|| key.startsWith( "field-" ) || key.startsWith( "data_field_" ) || key.startsWith( "button_action_" )
				|| key.startsWith( "home_" );
	}
}
