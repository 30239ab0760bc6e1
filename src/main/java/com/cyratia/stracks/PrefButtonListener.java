/*
 * Opens, for the clicked page row, a dialog with a label and a seek bar that choose the page's
 * field count. Pages above 2 only get a toast. OK stores the count, rebuilds the page if its view
 * exists, refreshes the display and saves; Cancel changes nothing.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dialog.DialogBuilder;

/**
 * Settings button of a page row: sets the number of cells of a data page (2..12).
 */
class PrefButtonListener implements View.OnClickListener {
	final sTracksConfig config;
	final DialogBuilder pagesDialog;

	PrefButtonListener(sTracksConfig config, DialogBuilder pagesDialog) {
		this.config = config;
		this.pagesDialog = pagesDialog;
	}

	@Override
	public void onClick(View v) {
		// The row's view must carry its page index as an Integer tag; the index also selects
		// pageNames and dataFields entries.
		final int page = (Integer) v.getTag();
		// Only pages 0..2 are grids of data fields; the map and the charts have none.
		if (page > 2) {
			// The toast names the page and reports 0 fields instead of opening a dialog.
			config.showToast(config.pageNames[page] + ": 0 " + config.fieldsConfigLabel);
			return;
		}

		DialogBuilder builder = new DialogBuilder(config, config.pageNames[page]);
		final TextView text = builder.createTextView();
		text.setTextSize(18.0f);
		text.setText(config.fieldsConfigLabel + config.format(":  %d", config.dataFields[page]));

		// Progress 0..10 stands for 2..12 cells.
		final SeekBar seek = builder.createSeekBar();
		seek.setMax(10);
		// Clamped into the bar's range. A stored 5 gives progress 3, and stored values of 1 or 15
		// give progress 0 or 10.
		seek.setProgress(Math.max(0, Math.min(10, config.dataFields[page] - 2)));
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				// Shows the count the bar stands for, progress + 2, while dragging; nothing is
				// stored until OK.
				text.setText(config.fieldsConfigLabel + config.format(":  %d", progress + 2));
			}
			public void onStartTrackingTouch(SeekBar s) { }
			public void onStopTrackingTouch(SeekBar s) { }
		});

		LinearLayout layout = new LinearLayout(config);
		layout.setOrientation(LinearLayout.VERTICAL);
		int p10 = config.dpToPx(10.0f);
		layout.setPadding(p10, p10, p10, p10);
		layout.addView(text);
		layout.addView(seek);
		builder.setView(layout);

		builder.setPositiveButton(config.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Turns progress back into a count, so progress 10 stores 12. Only pages whose
				// views are built get initPage; the display update and save follow in every case.
				config.dataFields[page] = seek.getProgress() + 2;
				if (config.pageViews[page] != null) config.initPage(page);
				config.updateDisplay();
				config.savePreferences(true);
			}
		});
		builder.setNegativeButton(config.cancelLabel, null);
		builder.show();
	}
}
