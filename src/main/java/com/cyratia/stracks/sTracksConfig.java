/*
 * Builds the app's settings dialogs for expert tuning, web URL, altitude, servers, map and style,
 * plus a sensor device picker, button-assignment spinners and the status views for three sensors.
 * Each dialog first fills its widgets from inherited fields. Its OK listener then copies the
 * widget values back into those fields, pushes them to the chart, overlay, map or clients, calls
 * updateViews and then savePreferences(true). The map dialog is the exception: its sliders and
 * spinner change fields at once, and Cancel or back restores the backed-up values. Radio buttons
 * carry a base id plus an array index, so a checked id minus the base picks the chosen array
 * entry.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.share.maps.MyMapView;
import com.cyratia.share.system.MyThread;
import com.cyratia.stracks_full.R;

import java.io.File;
import java.util.List;

import dialog.DialogBuilder;

public abstract class sTracksConfig extends sTracksDialog {

    private String extractHost(String url)
    {
        // replace removes the scheme text wherever it occurs, not only at the start.
        String host = url.replace("http://", "").replace("https://", "");
        // cut
        int pos = host.indexOf("/");
        // indexOf returns -1 when there is no slash, so the whole remainder is kept as the host.
        if (pos != -1)
           host = host.substring(0, pos);
        return host;
    }


    /**
     * Loads the Strava athlete inside a started MyThread and posts the result back through handler
     * as a StravaAthleteUpdater. It does nothing when stravaView is null, so the update only runs
     * while that view exists.
     */
    void authorizeStrava()
    {
        if( stravaView == null) return;
        new MyThread() {
            public void run()
            {
                // The three slots start as empty strings, so the updater gets non-null values even
                // when no token is set or loading fails.
                String[] athlete = new String[]{"", "", ""};

                // load athlete
                if( stravaToken != null && !stravaToken.equals("") )
                {
                    stravaClient.loadAthlete(athlete);
                    // A null access token after loadAthlete is treated as failure, and the
                    // client's error message is shown instead of a name being stored.
                    if( stravaClient.getAccessToken() == null )
                    {
                        showMessage("Strava Error", stravaClient.getErrorMessage(), 0L);
                    }
                    else
                    {
                        // Only the first two slots make up the stored name, e.g. "Ann" and "Lee"
                        // give "Ann Lee". The name is saved right away.
                        stravaAthlete = athlete[0] + " " + athlete[1];
                        savePreferences(true);
                    }
                }

                // Posted on every run, even without a token, so the view is refreshed in every
                // case.
                handler.post(new StravaAthleteUpdater(this, athlete));
            }
        }.start();
    }


    /**
     * Shows the expert dialog with seven numeric fields and a recording-mode choice that is shown
     * but disabled. OK parses each field back into its field, updates the altitude chart and map
     * overlay, refreshes the views and saves.
     */
    @Override
    public void showExpertConfig()
    {
        // main dialog
        //
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(expertTitle);
        final View view = dialog.setLayout(R.layout.dialog_config_expert);

        final RadioGroup group = (RadioGroup) view.findViewById(R.id.radio1);

        RadioButton button1 = dialog.newRadioButton();
        button1.setText(new StringBuilder("   "). append(recordingModeLabel0).toString());
        // Ids 1000 and 2000 stand for recording modes 0 and 1. The OK listener maps them back with
        // the same numbers.
        button1.setId(1000);

        RadioButton button2 = dialog.newRadioButton();
        button2.setText(new StringBuilder("   "). append(recordingModeLabel1).toString());
        button2.setId(2000);

        group.addView(button1);
        group.addView(button2);

        if(recordingMode == 0) group.check(1000);
        if(recordingMode == 1) group.check(2000);

        // mode selection disabled
        //
        button1.setEnabled(false);
        button2.setEnabled(false);
        // The buttons and the group are disabled, so the checked id cannot change and OK writes
        // back the mode that was shown. If recordingMode is neither 0 nor 1, nothing is checked
        // and OK leaves it unchanged.
        group.setEnabled(false);

        // ascent filter
        //
        ((TextView)view.findViewById(R.id.text1)).setText("Ascent Filter");
        final EditText filterEdit = (EditText)  view.findViewById(R.id.edit1);
        filterEdit.setText(format("%.2f", ascentFilter));

        // gps accuracy filter
        //
        ((TextView)view.findViewById(R.id.text2)).setText("GPS Accuracy Filter");
        final EditText accuracyFilterEdit = (EditText)  view.findViewById(R.id.edit2);
        accuracyFilterEdit.setText(format("%.1f", accuracyFilter));

        // break limit
        //
        ((TextView)view.findViewById(R.id.text3)).setText("Break Limit");
        final EditText breakLimitEdit = (EditText) view.findViewById(R.id.edit3);
        // breakLimit is held in milliseconds but edited in seconds, e.g. 300000 is shown as
        // "300.0".
        breakLimitEdit.setText(format("%.1f", breakLimit/1000.0f));

        // point min-dist
        //
        ((TextView)view.findViewById(R.id.text4)).setText("Point Min-Dist");
        final EditText pointMinDistEdit = (EditText)  view.findViewById(R.id.edit4);
        pointMinDistEdit.setText(format("%.1f", pointMinDist));

        // calibration dist
        //
        ((TextView)view.findViewById(R.id.text5)).setText("Calibration Dist");
        final EditText calibrationEdit = (EditText)  view.findViewById(R.id.edit5);
        calibrationEdit.setText(format("%.1f", calibrationDist));

        // simplify eps
        //
        ((TextView)view.findViewById(R.id.text6)).setText("Simplify Eps");
        final EditText simplifyEpsEdit = (EditText)  view.findViewById(R.id.edit6);
        simplifyEpsEdit.setText(format("%.1f", simplifyEps));

        // simplify bound
        //
        ((TextView)view.findViewById(R.id.text7)).setText("Simplify Bound");
        final EditText simplifyBoundEdit = (EditText)  view.findViewById(R.id.edit7);
        // simplifyBound is an integer, so it uses %d and is read back with parseInt.
        simplifyBoundEdit.setText(format("%d", simplifyBound));

        // buttons
        //
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which)
            {
                // mode
                //
                int id = group.getCheckedRadioButtonId();
                if (id == 1000) recordingMode = 0;
                if (id == 2000) recordingMode = 1;

                // The recording mode is committed under its own key in "sTracksPrefsFile" before
                // the general savePreferences call below.
                SharedPreferences preferences = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("recording_mode", recordingMode);
                editor.commit();

                // set track type
                if (pressureSensor != null && useBarometer)
                    altitudeMode = 2;
                else if (useSrtm3)
                    altitudeMode = 1;
                else
                    altitudeMode = 0;

                // altitudeMode is 2 only when a pressure sensor exists and the barometer is
                // enabled. Otherwise it is 1 if SRTM3 is on, else 0. The chart series with that
                // index is made visible and filled with 0x80ffffff, a half-transparent white in
                // ARGB.
                altitudeChart.setSeriesVisible(altitudeMode, true);
                altitudeChart.setSeriesFill(altitudeMode, 0x80ffffff);

                // gather values
                ascentFilter = parseFloat(filterEdit.getText(), ascentFilter);
                accuracyFilter = parseFloat(accuracyFilterEdit.getText(), accuracyFilter);
                // The entered seconds go back to milliseconds, e.g. "120" gives 120000. The
                // current value, converted to seconds, is passed as the second argument.
                breakLimit = (long)(parseFloat(breakLimitEdit.getText(), breakLimit/1000.0f)*1000.0f);
                pointMinDist = parseFloat(pointMinDistEdit.getText(), pointMinDist);
                calibrationDist = parseFloat(calibrationEdit.getText(), calibrationDist);
                simplifyEps = parseFloat(simplifyEpsEdit.getText(), simplifyEps);
                simplifyBound = parseInt(simplifyBoundEdit.getText(), simplifyBound);

                // The overlay gets the new eps at once; the bound is handled in the next line.
                mapOverlay.setSimplifyEps(simplifyEps);
                // simplifyBound is always stored and saved, but it reaches the overlay only when
                // maxMemoryMb is at least 32.
                if(maxMemoryMb >= 32) mapOverlay.setSimplifyBound(simplifyBound);

                altitudeChart.setSeriesVisible(altitudeMode, true);
                altitudeChart.setSeriesFill(altitudeMode, 0x80ffffff);

                // The views are refreshed before saving, and the dialog is closed last.
                updateViews();
                savePreferences(true);
                dialog.dismiss();
            }
        };

        dialog.setPositiveButton(okLabel, okListener);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which) {
                dialog.dismiss();
            }
        };

        dialog.setNegativeButton(cancelLabel, cancelListener);

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d) {
                dialog.dismiss();
            }
        };

        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }

    /**
     * Shows a single edit field for webExtraUrl. OK stores the trimmed text and saves it. Cancel
     * leaves the field unchanged.
     */
    @Override
    public void showWebUrlDialog()
    {
        // main
        //
        final DialogBuilder dialog = new DialogBuilder(this, "WEB Extra URL");

        final EditText urlEdit = dialog.newEditText();
        urlEdit.setTextSize(16.0f);
        urlEdit.setText(webExtraUrl);
        dialog.setView(urlEdit);

        // button
        //
        dialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Trimming drops leading and trailing spaces, so "  abc " is stored as "abc".
                webExtraUrl = urlEdit.getText().toString().trim();
                savePreferences(true);
            }
        });

        // The negative listener does nothing, so the edit is thrown away.
        dialog.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        dialog.show();
    }

    /**
     * Shows the altitude dialog: barometer and SRTM3 toggles, ascent filter, calibration distance,
     * a reset button, a DEM server choice and a download button. OK recomputes altitudeMode,
     * updates the chart, applies the chosen DEM server, refreshes and saves.
     */
    public void showAltitudeConfig()
    {
        // elevation file index
        //
        int selectedItem = 0;
        // The loop keeps the last matching index. If demServer is not in the list, index 0 is
        // preselected.
        for(int i=0; i<sTracksRoot.demServers.length; i++) { if(demServer.equals(sTracksRoot.demServers[i])) selectedItem=i; }

        // main dialog
        //
        final DialogBuilder dialog = new DialogBuilder(this, altitudeTitle);
        dialog.setAnimationStyle(R.style.animation_slide_in_out_right);
        dialog.setTitleIcon(-1, null);
        // Links the dialog to the help page "altitude_computation.html".
        setHelpPage(dialog, "altitude_computation.html");

        final View view = dialog.setLayout(R.layout.dialog_config_altitude);

        // header
        //
        TextView headerView = (TextView) view.findViewById(R.id.altitude_text);
        headerView.setText(altitudeTitle);
        // The header text is set but hidden.
        headerView.setVisibility(View.GONE);

        // baro/srtm checks
        //
        final CheckBox srtm3Check = dialog.findCheckBox(R.id.srtm3_check);
        srtm3Check.setText(new StringBuilder("  "). append(srtm3Label).toString());
        srtm3Check.setChecked(useSrtm3);

        final CheckBox baroCheck = dialog.findCheckBox(R.id.baro_check);
        baroCheck.setText(new StringBuilder("  "). append(baroLabel).toString());
        baroCheck.setChecked(useBarometer);
        // Without a pressure sensor the barometer box cannot be toggled. Even if it is checked,
        // altitudeMode never becomes 2 because OK also tests pressureSensor.
        if (pressureSensor == null)
            baroCheck.setEnabled(false);

        // filter
        //
        TextView filterText = (TextView) view.findViewById(R.id.text_filter);
        filterText.setText(filterLabel);

        final EditText filterEdit = (EditText)  view.findViewById(R.id.edit_filter);
        filterEdit.setText(format("%.2f", ascentFilter));
        // Puts the cursor at offset 4 of the formatted value, e.g. right after "1.50".
        filterEdit.setSelection(4);

        // cali dist
        //
        final EditText caliDistEdit = (EditText)  view.findViewById(R.id.edit_cali_dist);
        caliDistEdit.setText(format("%.2f", calibrationDist));
        caliDistEdit.setSelection(4);

        // reset view
        //
        Button resetButton = (Button) view.findViewById(R.id.button_reset);
        resetButton.setText(resetLabel);

        // Reset only changes the widgets: both boxes are checked and the default filter and
        // distance are filled in. Nothing is stored until OK is pressed.
        View.OnClickListener resetListener = new View.OnClickListener() {
            public void onClick(View v) {

                // active
                baroCheck.setChecked(true);
                srtm3Check.setChecked(true);

                // filter
                filterEdit.setText(format("%.2f", defaultAscentFilter));

                // cali dist
                caliDistEdit.setText(format("%.2f", defaultCalibrationDist));
            }
        };
        resetButton.setOnClickListener(resetListener);

        // dem config
        //
        ((TextView)view.findViewById(R.id.text_elevation_data)).setText(elevationDataLabel + " (srtm3)");

        final RadioGroup group1 = (RadioGroup) view.findViewById(R.id.radio_group_srtm3);

        for(int i=0; i<sTracksRoot.demServers.length; i++)
        {
            RadioButton button = dialog.newRadioButton();
            button.setText(new StringBuilder("  "). append(extractHost(sTracksRoot.demServers[i])). toString());
            // The button id is 3000 plus the server index, so id 3002 means demServers[2].
            button.setId(3000+i);
            group1.addView(button);
            adjustButton(button, -3);
            // Without the full version only the first server can be picked.
            if(!fullVersion && i>0) { button.setEnabled(false); }
        }

        // Checks the button matching the preselected server index from the loop above.
        group1.check(3000 + selectedItem);

        // dem download
        //
        Button srtmDownloadButton = (Button) view.findViewById(R.id.button_srtm3);
        srtmDownloadButton.setText("Download");

        srtmDownloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the DEM server from the radio group, saves it, starts downloadDem(true),
                // and then closes this dialog and configDialog if one is open.
                int idx = group1.getCheckedRadioButtonId() - 3000;
                demServer = sTracksRoot.demServers[idx];
                savePreferences(true);
                downloadDem(true);
                dialog.dismiss();
                // configDialog is null-checked because this dialog can be opened without it.
                if (configDialog != null)
                    configDialog.dismiss();
            }
        });

        // buttons
        //
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which)
            {
                // The checkbox states are stored even for the barometer when no sensor exists. The
                // pressureSensor test below decides the mode.
                useBarometer = baroCheck.isChecked();
                useSrtm3 = srtm3Check.isChecked();

                // elevation file
                int demIndex = group1.getCheckedRadioButtonId() - 3000;

                // gather values
                if (pressureSensor != null && useBarometer)
                    altitudeMode = 2;
                else if (useSrtm3)
                    altitudeMode = 1;
                else
                    altitudeMode = 0;

                altitudeChart.setSeriesVisible(altitudeMode, true);
                altitudeChart.setSeriesFill(altitudeMode, 0x80ffffff);

                ascentFilter = parseFloat(filterEdit.getText(), ascentFilter);
                calibrationDist = parseFloat(caliDistEdit.getText(), calibrationDist);

                // The assignment stores the chosen server, and the same value is passed to
                // applyServer.
                applyServer(demServer = sTracksRoot.demServers[demIndex]);

                // Dismisses before the views are refreshed and the values saved.
                d.dismiss();

                updateViews();
                savePreferences(true);
            }
        };

        dialog.setPositiveButton(okLabel, okListener);

        // A null negative listener only closes the dialog, so no widget value is copied back.
        dialog.setNegativeButton(cancelLabel, null);

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d) { }
        };

        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }

    /**
     * Shows four radio groups for service, waypoint, weather and DEM servers, labelled with their
     * hosts. OK stores all four, applies the service server, points wpClient at the waypoint
     * server, refreshes and saves.
     */
    @Override
    public void showServerConfig()
    {
        // service server index
        //
        int serviceServerIndex = 0;
        // Each of these loops keeps the last matching index and falls back to 0 when the current
        // server is not listed.
        for(int i=0; i<sTracksRoot.serviceServers.length; i++) { if(serviceServer.equals(sTracksRoot.serviceServers[i])) serviceServerIndex=i; }

        // wp server index
        //
        int wpServerIndex = 0;
        for(int i=0; i<sTracksRoot.wpServers.length; i++) { if(wpServer.equals(sTracksRoot.wpServers[i])) wpServerIndex=i; }

        // wx server index
        //
        int wxServerIndex = 0;
        for(int i=0; i<sTracksRoot.wxServers.length; i++) { if(wxServer.equals(sTracksRoot.wxServers[i])) wxServerIndex=i; }

        // dem server index
        //
        int demServerIndex = 0;
        for(int i=0; i<sTracksRoot.demServers.length; i++) { if(demServer.equals(sTracksRoot.demServers[i])) demServerIndex=i; }

        // main dialog
        //
        final DialogBuilder dialog = new DialogBuilder(this, serverTitle);
        View view = dialog.setLayout(R.layout.dialog_config_server);

        // radio group 1 (service)
        //
        final RadioGroup group1 = (RadioGroup) view.findViewById(R.id.radio_group1);

        // The groups use id bases 1000, 2000, 3000 and 4000, so the OK listener can subtract the
        // same base to get back the array index.
        for(int i=0; i<sTracksRoot.serviceServers.length; i++)
        {
            RadioButton button = dialog.newRadioButton();
            button.setText(new StringBuilder("  "). append(extractHost(sTracksRoot.serviceServers[i])). toString());
            button.setId(1000+i);
            group1.addView(button);
            adjustButton(button, -3);
        }

        group1.check(1000 + serviceServerIndex);

        // radio group 2 (wp)
        //
        final RadioGroup group2 = (RadioGroup) view.findViewById(R.id.radio_group2);

        for(int i=0; i<sTracksRoot.wpServers.length; i++)
        {
            RadioButton button = dialog.newRadioButton();
            button.setText(new StringBuilder("  "). append(extractHost(sTracksRoot.wpServers[i])). toString());
            button.setId(2000+i);
            group2.addView(button);
            adjustButton(button, -3);
        }

        group2.check(2000 + wpServerIndex);

        // radio group 3 (wx)
        //
        final RadioGroup group3 = (RadioGroup) view.findViewById(R.id.radio_group3);

        for(int i=0; i<sTracksRoot.wxServers.length; i++)
        {
            RadioButton button = dialog.newRadioButton();
            button.setText(new StringBuilder("  "). append(extractHost(sTracksRoot.wxServers[i])). toString());
            button.setId(3000+i);
            group3.addView(button);
            adjustButton(button, -3);
        }

        group3.check(3000 + wxServerIndex);

        // radio group 4 (dem)
        //
        final RadioGroup group4 = (RadioGroup) view.findViewById(R.id.radio_group4);

        for(int i=0; i<sTracksRoot.demServers.length; i++)
        {
            RadioButton button = dialog.newRadioButton();
            button.setText(new StringBuilder("  "). append(extractHost(sTracksRoot.demServers[i])). toString());
            button.setId(4000+i);
            group4.addView(button);
            adjustButton(button, -3);
        }

        group4.check(4000 + demServerIndex);

        // buttons
        //
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which)
            {
                // service
                //
                int i1 = group1.getCheckedRadioButtonId()-1000;
                // serviceServerNames is read with the same index as serviceServers, so the two
                // arrays must stay parallel.
                serviceServer = sTracksRoot.serviceServers[i1];
                serviceServerName = sTracksRoot.serviceServerNames[i1];

                // wp
                int i2 = group2.getCheckedRadioButtonId()-2000;
                wpServer = sTracksRoot.wpServers[i2];

                // wx
                int i3 = group3.getCheckedRadioButtonId()-3000;
                wxServer = sTracksRoot.wxServers[i3];

                // dem
                int i4 = group4.getCheckedRadioButtonId()-4000;
                // The weather and DEM servers are only stored and saved here. Of the four, only
                // the service and waypoint servers are applied at once.
                demServer = sTracksRoot.demServers[i4];

                applyServer(serviceServer);

                wpClient.setServer(wpServer);

                updateViews();
                savePreferences(true);
            }
        };

        dialog.setPositiveButton(okLabel, okListener);

        dialog.setNegativeButton(cancelLabel, null);

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d) { }
        };

        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
    }

    /**
     * Switches the pager to the map page and shows the map dialog: tile grid info, track and point
     * width sliders, overlay checkboxes, tile source spinner, and download and manage buttons.
     * Sliders and spinner write fields at once; OK applies them to the overlay and map, while
     * Cancel or back restores the backups.
     */
    public void showMapConfig()
    {
        // open tab
        //
        int tab = viewPager.getCurrentItem();
        // Steps forward from the current page until getPageType returns 3. A page of that type
        // must exist at or after the current index for the loop to end.
        while(getPageType(tab) != 3) { tab++; }
        viewPager.setCurrentItem(tab, false);

        // main dialog
        //
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setAnimationStyle(R.style.animation_slide_in_out_right);
        dialog.setTitle(mapTitle);
        dialog.setTitleIcon(-1, null);
        setHelpPage(dialog, "map.html");

        final View view = dialog.setLayout(R.layout.dialog_config_map);

        // backup
        //
        final int backupColor = trackColor;
        final int backupWidth = trackWidth;
        final int backupBorderWidth = trackBorderWidth;
        final int backupPointWidth = pointWidth;
        final String backupTileSource = tileSource;

        // tiles
        //
        int tilesX  = mapView.getTileCols();
        int tilesY  = mapView.getTileRows();
        int zoom    = mapView.getZoomLevel();

        // The order is rows x columns x zoom, e.g. 3 rows, 4 columns and zoom 12 give "3 x 4 x
        // 12".
        String tiles = format("%d x %d x %d", tilesY, tilesX, zoom);
        ((TextView) view.findViewById(R.id.tiles_text)).setText(tiles);

        // track width
        //
        final TextView widthText = (TextView) view.findViewById(R.id.track_width_text);
        widthText.setText(trackWidthLabel + format("  %2d", trackWidth));
        final SeekBar widthBar = (SeekBar) view.findViewById(R.id.track_width_bar);
        // Progress 0 to 7 maps to widths 5 to 12. A stored width below 5 or above 12 cannot be
        // shown exactly by the bar.
        widthBar.setMax(7);
        widthBar.setProgress(trackWidth-5);
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // width seek
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                trackWidth = progress+5;
                // The border is 1.5 times the width, truncated, e.g. width 7 gives 10 and width 6
                // gives 9.
                trackBorderWidth = (int)(trackWidth*1.5f);
                widthText.setText(trackWidthLabel + format("  %2d", trackWidth));
            }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // point width
        //
        final TextView pointWidthText = (TextView) view.findViewById(R.id.point_width_text);
        pointWidthText.setText(pointWidthLabel + format("  %2d", pointWidth));
        final SeekBar pointWidthBar = (SeekBar) view.findViewById(R.id.point_width_bar);
        pointWidthBar.setMax(7);
        // Uses the same mapping as the track width: progress plus 5, for point widths 5 to 12.
        pointWidthBar.setProgress(pointWidth-5);
        pointWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // width seek
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                pointWidth = progress + 5;
                pointWidthText.setText(pointWidthLabel + format("  %2d", pointWidth));
            }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // use external dir
        //
        final CheckBox checkBox = dialog.findCheckBox(R.id.checkbox_external_sd);
        checkBox.setText(new StringBuilder("  "). append(externalSdLabel). toString());
        checkBox.setChecked(useExternalSd);
        // With no external maps directory, the option is hidden and disabled.
        if (externalMapsDir == null) {
            checkBox.setEnabled(false);
            checkBox.setVisibility(View.GONE);
        }

        // wp check
        //
        final CheckBox wpBox = dialog.findCheckBox(R.id.checkbox_wp);
        wpBox.setText(new StringBuilder("  "). append(waypointsLabel).toString());
        wpBox.setChecked(showWaypoints);

        // srtm3
        //
        final CheckBox srtm3Box = dialog.findCheckBox(R.id.checkbox_srtm3);
        srtm3Box.setText(new StringBuilder("  "). append(srtm3LayerLabel).toString());
        srtm3Box.setChecked(showSrtm3);

        // calibration points
        //
        final CheckBox caliBox = dialog.findCheckBox(R.id.checkbox_calibration_points);
        caliBox.setText("  Calibration Points");
        caliBox.setChecked(showCalibrationPoints);

        ((TextView) view.findViewById(R.id.map_type)).setText(mapTypeLabel);

        // drop trailing GMap sources if restricted
        int count = MyMapView.tileSourceNames.length;
        // Under a map restriction, tile sources whose names start with "GMap" are dropped from the
        // end of the list. For example, [A, B, GMap1, GMap2] leaves count 2. The list must keep at
        // least one other name before them.
        if (sTracksRoot.mapRestriction != 0) {
            while (MyMapView.tileSourceNames[count - 1].startsWith("GMap"))
                count--;
        }

        // tile source adapter
        //
        int index = 0;

        final String[] tileNames = new String[count];

        for(int i=0; i<count; i++)
        {
            tileNames[i] = MyMapView.tileSourceNames[i];
            // If tileSource is not among the kept names, index stays 0 and the first source is
            // preselected.
            if(tileNames[i].equals(tileSource)) index = i;
        }

        // The adapter uses the same dialogStyle as the dialog.
        widgets.TextListAdapter adapter = new OptionSpinnerAdapter(this, tileNames);
        adapter.setStyle(dialogStyle);

        // spinner and handler
        //
	    Spinner tileSpinner = (Spinner)view.findViewById(R.id.tile_source_spinner);
        tileSpinner.setAdapter(adapter);
        tileSpinner.setSelection(index);
        tileSpinner.setPrompt(tileNames[index]);
        tileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // The choice goes straight into tileSource. OK applies it and Cancel restores the
                // backup.
                tileSource = tileNames[position];
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // buttons
        //
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which)
            {
                // change map dir
                if(useExternalSd != checkBox.isChecked())
                {
                    // The tile dir changes only when the checkbox differs from the stored flag. If
                    // there is no external dir, mapsDir is used even when the flag is set.
                    useExternalSd = checkBox.isChecked();
                    if(useExternalSd)
                    {
                        if(externalMapsDir != null) mapView.setMapDirectory(externalMapsDir); else mapView.setMapDirectory(mapsDir);
                    }
                    else
                    {
                        mapView.setMapDirectory(mapsDir);
                    }
                }

                // checkboxes
                //
                showWaypoints = wpBox.isChecked();
                showSrtm3 = srtm3Box.isChecked();
                showCalibrationPoints = caliBox.isChecked();

                // The overlay is updated from the stored flags, so it matches what is saved.
                mapOverlay.setShowWaypoints(showWaypoints);
                mapOverlay.setShowSrtm3(showSrtm3);
                mapOverlay.setShowCalibrationPoints(showCalibrationPoints);

                // track width
                mapOverlay.setTrackBorderWidth(trackBorderWidth);
                mapOverlay.setTrackWidth(trackWidth);
                mapOverlay.setTrackColor(trackColor);
                mapOverlay.setPointWidth(pointWidth);

                // The tile source is set first, then the map is redrawn, the views and map
                // refreshed, and everything saved before the dialog closes.
                setTileSource(tileSource);
                mapView.invalidate();
                updateViews();
                refreshMap();
                savePreferences(true);
                d.dismiss();
            }
        };

        dialog.setPositiveButton(okLabel, okListener);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface d, int which)
            {
                // Restores every field the sliders or spinner may have changed while the dialog
                // was open.
                trackWidth = backupWidth;
                trackBorderWidth = backupBorderWidth;
                trackColor = backupColor;
                pointWidth = backupPointWidth;
                tileSource = backupTileSource;

                d.dismiss();
            }
        };

        dialog.setNegativeButton(cancelLabel, cancelListener);

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d)
            {
                // Back or an outside tap cancels without going through the negative button, so the
                // same restore is repeated here.
                trackWidth = backupWidth;
                trackBorderWidth = backupBorderWidth;
                trackColor = backupColor;
                pointWidth = backupPointWidth;
                tileSource = backupTileSource;
            }
        };
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();

        // download button
        //
        ((Button) view.findViewById(R.id.button_download)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Registered after show on the already inflated layout. It opens the tile download
                // and closes both this dialog and configDialog, without applying or restoring the
                // map settings.
                showTileDownload();
                dialog.dismiss();
                if (configDialog != null) configDialog.dismiss();
            }
        });

        // manage button
        //
        ((Button) view.findViewById(R.id.button_manage)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens FilePickerActivity on the current tile directory.
                Intent fileManagerIntent = new Intent(sTracksConfig.this, FilePickerActivity.class);

                File dir = mapsDir;
                // The external directory is used only when the flag is set and the directory
                // exists, the same rule the OK listener uses.
                if(useExternalSd && externalMapsDir != null) dir = externalMapsDir;

                fileManagerIntent.putExtra("file_path", dir.getPath());
                startActivity(fileManagerIntent);
                dialog.dismiss();
                if(configDialog != null) configDialog.dismiss();
            }
        });
    }

    /**
     * Shows two radio groups for dialog style and menu style. OK turns the checked ids into style
     * numbers, makes the dialog style the DialogBuilder default, refreshes, saves and applies the
     * style.
     */
    @Override
    public void showStyleConfig()
    {
        // dialog
        //
        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(styleTitle);
        setHelpPage(dialog, "appearance.html");

        final View view = dialog.setLayout(R.layout.dialog_config_style);

        // dialog style
        //
        TextView style = (TextView) view.findViewById(R.id.dialog_style_text);
        style.setText(dialogStyleLabel);

        final RadioGroup styleGroup = (RadioGroup) view.findViewById(R.id.radio_group_dialog_style);

        RadioButton styleButton = dialog.newRadioButton();
        // The id is the base plus the style number: 2 is Holo Light, 1 is Holo Dark, 4 is Material
        // Light and 3 is Material Dark. The menu group below uses base 4000 the same way.
        styleButton.setText("   Holo Light"); styleButton.setId(3002); styleGroup.addView(styleButton);

        styleButton = dialog.newRadioButton();
        styleButton.setText("   Holo Dark"); styleButton.setId(3001); styleGroup.addView(styleButton);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            styleButton = dialog.newRadioButton();
            styleButton.setText("   Material Light"); styleButton.setId(3004); styleGroup.addView(styleButton);

            styleButton = dialog.newRadioButton();
            styleButton.setText("   Material Dark"); styleButton.setId(3003); styleGroup.addView(styleButton);
        }

        // Before Lollipop only styles 1 and 2 have buttons, so a stored 3 or 4 leaves nothing
        // checked.
        styleGroup.check(3000+dialogStyle);

        // menu style
        //
        TextView style2 = (TextView) view.findViewById(R.id.menu_style_text);
        style2.setText(menuStyleLabel);

        final RadioGroup styleGroup2 = (RadioGroup) view.findViewById(R.id.radio_group_menu_style);

        RadioButton styleButton2 = dialog.newRadioButton();
        styleButton2.setText("   Holo Light"); styleButton2.setId(4002); styleGroup2.addView(styleButton2);

        styleButton2 = dialog.newRadioButton();
        styleButton2.setText("   Holo Dark"); styleButton2.setId(4001); styleGroup2.addView(styleButton2);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            styleButton2 = dialog.newRadioButton();
            styleButton2.setText("   Material Light"); styleButton2.setId(4004); styleGroup2.addView(styleButton2);

            styleButton2 = dialog.newRadioButton();
            styleButton2.setText("   Material Dark"); styleButton2.setId(4003); styleGroup2.addView(styleButton2);
        }

        styleGroup2.check(4000+menuStyle);

        // buttons
        //
        dialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
                // change styles
                dialogStyle =       styleGroup.getCheckedRadioButtonId() - 3000;
                // Subtracting the bases gives back the style numbers, e.g. id 3003 gives
                // dialogStyle 3.
                menuStyle = styleGroup2.getCheckedRadioButtonId() - 4000;
                // defaultStyle is a static field on DialogBuilder, so every user of that class
                // shares the new value.
                DialogBuilder.defaultStyle = dialogStyle;

                updateViews();
                savePreferences(true);
                // The style is applied after the new values are saved.
                applyStyle();
            }
        });

        dialog.setNegativeButton(cancelLabel, null);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d) { }
        });

        dialog.show();
    }

    /**
     * Connects a sensor device by id. An empty list does nothing, a single device is connected at
     * once, and with several devices the user picks one from a list.
     */
    void showDevicePicker(final String sensorType, final TextView statusView, final List<String> devices)
    {
        if(devices.size() == 0) return;

        // one device
        if(devices.size() == 1) {
            // With only one candidate, ant_connect is sent without a dialog, and statusView is not
            // changed.
            sendServiceCommand("ant_connect", sensorType, devices.get(0));
            return;
        }

        // multiple devices
        //
        String title = "";
        // Only "hrate", "power" and "cadence" get a title; any other type gets an empty one.
        if(sensorType.equals("hrate"))   title = "Select HR-Device";
        if(sensorType.equals("power"))   title = "Select PWR-Device";
        if(sensorType.equals("cadence")) title = "Select CAD-Device";

        DialogBuilder dialog = new DialogBuilder(this, title);
        String[] deviceModels = new String[devices.size()];
        // Each entry is shown as "Device <id>" in the same order as the list, so the clicked
        // position indexes devices directly.
        for(int i=0; i<devices.size(); i++) deviceModels[i] = new StringBuilder("Device "). append(devices.get(i)).toString();
        dialog.setItems(deviceModels, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                statusView.setText("connecting ...");
                // The status shows "connecting ..." before the command is sent for the chosen
                // device.
                sendServiceCommand("ant_connect", sensorType, devices.get(which));
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog) { }
        });

        dialog.show();
    }

    /**
     * Declared abstract, so a concrete subclass must build the main menu.
     */
    public abstract void createMainMenu();

    /**
     * Fills one label and spinner pair for a hardware-button action. actionItems is indexed by the
     * same positions as actionCodes. Type -1 hides the pair, and types 0, 2 and 4 show a fixed,
     * disabled entry. Any later selection writes the code into buttonActions[type] and saves.
     */
    void setupButtonAssignment(final int type,
                               String lbl,
                               View v,
                               String[] actionItems,
                               int titleResource,
                               int spinnerResource)
    {
        // get resources
        final TextView  buttonText = (TextView) v.findViewById(titleResource);
        final Spinner   spinner  = (Spinner) v.findViewById(spinnerResource);

        // hide non-existent buttons
        if(type == -1) {
            buttonText.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            return;
        }

        // find actual selected item (last entry if none matches)
        int selectedItem = 0;
        while(selectedItem < actionCodes.length-1 && actionCodes[selectedItem] != buttonActions[type]) selectedItem++;

        // adapter and spinner
        final OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this, actionItems);
        // The search above stops at the last index, so if no action code matches
        // buttonActions[type], the last entry is selected.
        adapter.setStyle(dialogStyle);
        adapter.setSelectedItem(selectedItem);

        // option label
        buttonText.setText(lbl);
        // The default dark label color is overridden below for the fixed types.
        buttonText.setTextColor(0xff111111);

        // exit lap
        if(type == 0) {
            // Types 0, 2 and 4 are fixed: each gets its own label color, a disabled spinner and an
            // override label. getView shows that label only at the last position, the fallback
            // entry.
            buttonText.setTextColor(0xffa00000);
            spinner.setEnabled(false);
            adapter.overrideLabel = "EXIT/LAP";
        }

        // start pause
        if(type == 2) {
            buttonText.setTextColor(0xff008020);
            spinner.setEnabled(false);
            adapter.overrideLabel = "START/STOP";
        }

        // configuration
        if(type == 4) {
            buttonText.setTextColor(0xff0000a0);
            spinner.setEnabled(false);
            adapter.overrideLabel = "CONFIG";
        }

        // spinner
        spinner.setAdapter(adapter);
        // The spinner's starting position matches the adapter's selected item.
        spinner.setSelection(selectedItem);
        spinner.setPrompt(lbl);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                adapter.setSelectedItem(position);
                // A Spinner reports its starting position through onItemSelected. The first call
                // is counted and skipped, so setting up the spinner does not overwrite or save the
                // assignment.
                if(adapter.selectionCount++ == 0) return;
                // Position indexes actionCodes, so actionItems must list the same actions in the
                // same order.
                buttonActions[type] = actionCodes[position];
                saveButtonActions();
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Refreshes the cadence sensor row. It has one button, passes null for the other two, and
     * re-enables that button after every status update.
     */
    public void updateSensor3View()
    {
        if(sensorView == null) return;

        TextView textId = (TextView) sensorView.findViewById(R.id.sensor3_text_id);
        TextView status = (TextView) sensorView.findViewById(R.id.sensor3_status);
        TextView battery = (TextView) sensorView.findViewById(R.id.sensor3_battery);
        Button button = (Button) sensorView.findViewById(R.id.sensor3_button1);
        textId.setText(cadenceSensorId);
        // The cadence fields are passed as state, ANT status text, connected id, found devices and
        // battery.
        updateSensorStatus(status, battery, button, null, null, cadenceState, cadenceStatus, cadenceConnectedId, cadenceDevices, cadenceBattery);
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Refreshes the heart-rate sensor row the same way as the cadence row, using the heart-rate
     * fields.
     */
    public void updateSensor1View()
    {
        if(sensorView == null) return;

        TextView textId = (TextView) sensorView.findViewById(R.id.sensor1_text_id);
        TextView status = (TextView) sensorView.findViewById(R.id.sensor1_status);
        TextView battery = (TextView) sensorView.findViewById(R.id.sensor1_battery);
        Button button = (Button) sensorView.findViewById(R.id.sensor1_button1);
        textId.setText(heartrateSensorId);
        updateSensorStatus(status, battery, button, null, null, heartrateState, heartrateStatus, heartrateConnectedId, heartrateDevices, heartrateBattery);
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Refreshes the power sensor row. It has three buttons, and updateSensorStatus shows the extra
     * two only while connected.
     */
    public void updateSensor2View()
    {
        if(sensorView == null) return;

        TextView textId = (TextView) sensorView.findViewById(R.id.sensor2_text_id);
        TextView status = (TextView) sensorView.findViewById(R.id.sensor2_status);
        TextView battery = (TextView) sensorView.findViewById(R.id.sensor2_battery);

        Button button1 = (Button) sensorView.findViewById(R.id.sensor2_button1);
        Button button2 = (Button) sensorView.findViewById(R.id.sensor2_button2);
        Button button3 = (Button) sensorView.findViewById(R.id.sensor2_button3);

        textId.setText(powerSensorId);
        // Only the first button is re-enabled here; the other two are shown or hidden by
        // updateSensorStatus.
        updateSensorStatus(status, battery, button1, button2, button3, powerState, powerStatus, powerConnectedId, powerDevices, powerBattery);
        button1.setEnabled(true);
        button1.setClickable(true);
    }

    /**
     * Sets a sensor row's status text, color, battery line and main button label from state: -1
     * undefined, 0 stopped, 1 scanning or devices found, 2 connected. Without ANT, a message and
     * an "Info" button are shown instead. For any other state, only the extra buttons are hidden.
     */
    void updateSensorStatus(TextView status, TextView battery, Button button1, Button button2, Button button3, int state, String ant_state, String ant_id, List<String> ant_device_ids, String ant_dev_battery)
    {
        // Returns early without a status view. battery and button1 are used without a null check.
        if(status == null) return;

        // hide optional buttons
        if(button2 != null) button2.setVisibility(View.GONE);
        if(button3 != null) button3.setVisibility(View.GONE);

        // antAvailable 0 takes precedence over every sensor state.
        if(antAvailable == 0)
        {
            status.setText(noAntMessage);
            status.setTextColor(Color.BLACK);
            battery.setText("");

            button1.setText("Info");
            return;
        }

        // Connected: the device id goes in the status line and the battery text goes below it.
        if(state == 2) {

            String line1 = "Device ID " + ant_id;
            String line2 = "";
            // Each ';' in the battery text becomes a line break, so "a;b" is shown on two lines.
            if(ant_dev_battery != null) line2 = new StringBuilder("Battery: "). append(ant_dev_battery.replace(";", "\n")).toString();
            status.setText(line1);
            // TRACKING is green, SEARCHING is blue and any other ANT status is red.
            if(ant_state.equals("TRACKING")) status.setTextColor(0xff008020); else
            if(ant_state.equals("SEARCHING")) status.setTextColor(0xff0000a0); else status.setTextColor(0xffa00000);
            battery.setText(line2);
            button1.setText("disconnect");
            if(button2 != null) button2.setVisibility(View.VISIBLE);
            if(button3 != null) button3.setVisibility(View.VISIBLE);
            return;
        }

        // Scanning: with no devices the button stops the scan; otherwise each found id is listed
        // on its own line and the button reads "connect".
        if(state == 1) {

            status.setTextColor(Color.BLUE);
            battery.setText("");
            if(ant_device_ids.size() == 0) {
                status.setText("scanning ...");
                button1.setText("stop");
            } else {
                String devices = "";
                for(int i=0; i<ant_device_ids.size(); i++) { devices = devices + ant_device_ids.get(i) + "\n"; }
                status.setText(devices);
                button1.setText("connect");
            }
            return;
        }

        // Stopped shows a red "stopped" label and a "scan" button.
        if(state == 0) {

            status.setText("stopped");
            status.setTextColor(0xffa00000);
            battery.setText("");
            button1.setText("scan");
            return;
        }

        // Undefined resets the row to neutral text and a "?" button.
        if(state == -1) {
            status.setText("undefined");
            status.setTextColor(0xff111111);
            battery.setText("");
            button1.setText("?");
            return;
        }
    }

    /**
     * Spinner adapter for option lists. The drop-down can add a subtitle line, the closed view
     * uses light text in dark styles, and an override label can replace the last position's text.
     * selectionCount is read by the setupButtonAssignment listener to skip the first selection
     * callback.
     */
    class OptionSpinnerAdapter extends widgets.TextListAdapter
    {
        public OptionSpinnerAdapter(Context context, String[] items)
        {
            super(context, items);
            // The items are kept in this class's own field because the drop-down view reads them
            // by position.
            this.items = items;
        }

        public OptionSpinnerAdapter(Context context, String[] items, String[] subtitles)
        {
            super(context, items);
            this.items = items;
            this.subtitles = subtitles;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView view = getDropDownTextView(position, convertView, parent);
            view.setTextSize(18.0f);
            // With subtitles, each entry becomes "item\n(subtitle)". subtitles must then have an
            // entry for every item position.
            if(subtitles != null)
                view.setText(items[position]+"\n("+subtitles[position] +")");
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView view = getTextView(position, convertView, parent);
            // The closed view uses textSize (19), larger than the drop-down's 18.
            view.setTextSize(textSize);
            // dark styles
            if(dialogStyle == 1 || dialogStyle == 3)
                view.setTextColor(0xffdddddd);
            // The override applies only at the last index of actionCodes, matching the fallback
            // entry chosen by setupButtonAssignment.
            if(overrideLabel != null && position == actionCodes.length-1)
            {
                view.setText(overrideLabel);
                view.setTextColor(0xffcccccc);
            }
            return view;
        }

        /**
         * Counts onItemSelected calls, so the first one can be ignored.
         */
        public int selectionCount = 0;
        String overrideLabel = null;
        String[] items = null;
        String[] subtitles = null;
        int textSize = 19;
    }

    /**
     * A labelled action whose behavior each subclass supplies in execute. toString returns the
     * label, so any list that shows items through toString displays it.
     */
    abstract class ActionItem
    {
        public abstract void execute();
        ActionItem(String label) { this.label = label; }
        public String toString() { return label; }
        String label;
    }
}
