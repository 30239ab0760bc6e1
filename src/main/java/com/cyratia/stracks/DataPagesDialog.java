/*
 * Builds a settings dialog with one row per data page, each with a visibility checkbox, the page
 * name and a preferences button. Each checkbox reports changes to a PageCheckListener tied to that
 * row's name label. OK hands the whole checkbox array to a PageSaveListener, and dismissal goes to
 * a PageCancelListener.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

/**
 * Dialog for enabling data pages. pageNames and viewVisible must be at least as long as pageViews,
 * and at least one page must exist.
 */
class DataPagesDialog extends sTracksConfig.ActionItem {
	final sTracksConfig config;

	DataPagesDialog(sTracksConfig config, String name) {
		config.super(name);
		this.config = config;
	}
	
	@Override
	public void execute() {
		View[] page_views = config.pageViews;
		// These arrays are indexed like pageViews, so index i in every array refers to the same
		// page.
		CheckBox[] page_checkboxes = new CheckBox[page_views.length];
		ImageButton[] pref_buttons = new ImageButton[page_views.length];

		DialogBuilder d_builder = new DialogBuilder(config);
		d_builder.setAnimationStyle(R.style.animation_slide_in_out_right);
		d_builder.setTitle(config.dataPagesLabel);
		config.setHelpPage(d_builder, "data_pages.html");

		LinearLayout layout = new LinearLayout(config);
		layout.setOrientation(LinearLayout.VERTICAL);

		int p10 = config.dpToPx(10.0f);
		layout.setPadding(p10, p10, p10, 0);

		for (int i = 0; i < config.pageViews.length; i++) {
			TextView page_textview = d_builder.createTextView();
			page_textview.setTextSize(19.0f);
			page_textview.setText( "  "+ config.pageNames[i]);
			page_textview.setSingleLine(true);

			pref_buttons[i] = new ImageButton(d_builder.getContext());
			pref_buttons[i].setImageResource(R.drawable.preferences48);
			// The listener is built without an index, so this tag is the only per-row data the
			// button carries.
			pref_buttons[i].setTag(Integer.valueOf(i));
			pref_buttons[i].setOnClickListener(new PrefButtonListener(config, d_builder));

			CheckBox page_checkbox = d_builder.createCheckBox();
			page_checkbox.setChecked(config.viewVisible[i]);
			page_checkbox.setTextSize(17.0f);
			page_checkboxes[i] = page_checkbox;

			page_checkbox.setOnCheckedChangeListener(new PageCheckListener(config, page_textview));

			LinearLayout row_layout = new LinearLayout(config);
			row_layout.setOrientation(LinearLayout.HORIZONTAL);

		    row_layout.addView(page_checkbox);
		    row_layout.addView(page_textview);
		    config.setWeight(page_textview, 1.0f);
		    row_layout.addView(pref_buttons[i]);
		    config.setWidth(pref_buttons[i], 25);

		    layout.addView(row_layout);
		    config.setMarginTop(row_layout, 2);
		    config.setMarginBottom(row_layout, 2);

	 	    // Rows of hidden pages start with their name and preferences button disabled, matching
	 	    // their checkbox.
	 	    page_textview.setEnabled(page_checkbox.isChecked());
	 	    pref_buttons[i].setEnabled(page_checkbox.isChecked());
		}

		// Page 0 can never be switched off. viewVisible[0] is set here at once, so it stays true
		// even if the dialog is cancelled.
		page_checkboxes[0].setChecked(true);
		page_checkboxes[0].setEnabled(false);
		config.viewVisible[0] = true;

		d_builder.setView(layout);

		// The save listener is given the checkbox objects themselves, not a snapshot of their
		// states.
		d_builder.setPositiveButton(config.okLabel, new PageSaveListener(config, page_checkboxes));
		d_builder.setNegativeButton(config.cancelLabel, null);
		d_builder.setOnDismissListener(new PageCancelListener(config));

		d_builder.show();
	}
}
