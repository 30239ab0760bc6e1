/*
 * Serves a list of strings to a ListView. Entries that start with "." are drawn as bold,
 * white-on-grey, non-clickable headers without the dot; all others are clickable dark-on-white
 * rows. Nothing in this class fills items.
 */
package com.cyratia.stracks;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The field menu's rows: field names, and section headers written with a leading ".".
 */
class LabelAdapter extends BaseAdapter {
	final CellTouchListener cell;
	final sTracksRoot root;
	final List<String> items = new ArrayList<>();

	LabelAdapter(CellTouchListener cell, sTracksRoot root) {
		this.cell = cell;
		this.root = root;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled views apart, so a header view is only reused for a header.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).startsWith(".") ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled, so the list delivers no clicks for them.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both branches set colour, background, typeface and size, because a reused view still
		// carries the look of its last row.
		TextView tv = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
		int p = root.dpToPx(8);
		// Left padding is doubled: if 8 dp is 16 px, the padding is 32, 16, 16 and 16 px.
		tv.setPadding(2 * p, p, p, p);
		String s = items.get(position);
		if (s.startsWith(".")) {
			tv.setTextColor(0xffffffff);
			tv.setBackgroundColor(0xff777777);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextSize(17);
			s = s.substring(1);
		} else {
			tv.setTextColor(0xff333333);
			tv.setBackgroundColor(0xffffffff);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextSize(19);
		}
		tv.setText(s);
		return tv;
	}
}
