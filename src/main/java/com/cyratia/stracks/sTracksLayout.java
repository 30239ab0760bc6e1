/*
 * Builds and fills the main screen: a ViewPager whose adapter shows the visible entries of
 * pageViews, up to three data pages laid out as two-column grids of label and value cells, the
 * title, the three action buttons and the keep-screen-on flag. initPages creates the pager once,
 * and showPages rebuilds the adapter's page list from viewVisible. initPage builds one data page
 * and records its cells in the cells, cellLabels and cellValues tables, which updateCell and
 * updateDisplay then address by page and cell index. fieldValue turns the state held in
 * sTracksRoot into one field's text, in miles and feet or kilometres and metres according to
 * imperialUnits.
 */
package com.cyratia.stracks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen's pages: data pages of cells, the map and the charts, in a ViewPager; the
 * buttons and the title.
 */
public abstract class sTracksLayout extends sTracksRoot {

	ViewPager viewPager;
	Pager pager;
	/**
	 * Indexed [data page 0..2][cell 0..11]; initPage fills them, so a page can hold at most 12
	 * cells, matching the length of each fieldIds row. Entries beyond a page's dataFields are
	 * never read by updateDisplay.
	 */
	TextView[][] cellLabels = new TextView[3][12];
	TextView[][] cellValues = new TextView[3][12];
	View[][] cells = new View[3][12];
	/**
	 * Volatile, so a value written on another thread is visible when fieldValue reads it for field
	 * 43 on the UI thread.
	 */
	volatile String webExtraText = "-";

	/**
	 * The pager's pages: the visible ones of pageViews, in their order.
	 */
	class Pager extends PagerAdapter {
		/**
		 * pageViews indexes of the shown pages, in order, so pager position p shows
		 * pageViews[pages.get(p)]. Example: with data pages 0 and 1 and the map (3) visible, pages
		 * is [0, 1, 3] and position 2 is the map.
		 */
		final List<Integer> pages = new ArrayList<>();

		void update() {
			pages.clear();
			// A page needs both its viewVisible flag and a built view; the list is rebuilt from
			// scratch on every call.
			for (int i = 0; i < pageViews.length; i++) if (viewVisible[i] && pageViews[i] != null) pages.add(i);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once and reused, so the adapter hands out the existing view instead
			// of creating one.
			View page = pageViews[pages.get(position)];
			// A view can have only one parent, and addView would throw while the page is still
			// attached to a container from an earlier layout.
			if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every item as gone makes notifyDataSetChanged destroy and re-add all
			// pages, which is needed because update can change which page sits at a position.
			return POSITION_NONE;
		}
	}

	/**
	 * "Locate me": moves the map to the current fix (or the last known location).
	 */
	class LocationFixTask {
		final sTracksLayout outer = sTracksLayout.this;
	}

	/**
	 * Page index (0..8) of the pager position: 0..2 data pages, 3 map, 4 bar charts, 5..8 line charts.
	 */
	public int getPageType(int position) {
		// Maps a pager position to the pageViews index, which is what decides the page's kind; the
		// position must be below pager.getCount().
		return pager.pages.get(position);
	}

	public void initDataViews() {
		for (int i = 0; i < pageViews.length; i++) {
			viewVisible[i] = defaultViewVisible[i];
			dataFields[i] = defaultDataFields[i];
			// The defaults are overwritten with the same fixed pair on every call, so any earlier
			// change to defaultBgColors is lost here.
			defaultBgColors[i][0] = 0xffffffff;
			defaultBgColors[i][1] = 0xfff0f0f0;
			bgColors[i][0] = defaultBgColors[i][0];
			bgColors[i][1] = defaultBgColors[i][1];
			// Only the three data pages have default field rows; the clone keeps later edits of
			// fieldIds from changing DEFAULT_FIELD_IDS.
			if (i < DEFAULT_FIELD_IDS.length) fieldIds[i] = DEFAULT_FIELD_IDS[i].clone();
		}
	}

	public void initPages() {
		// The pager and its adapter are created only once; later calls leave them as they are.
		if (viewPager == null) {
			viewPager = new ViewPager(this);
			// The view system uses this id to save and restore the pager's state.
			viewPager.setId(View.generateViewId());
			((ViewGroup) findViewById(com.cyratia.stracks_full.R.id.page_container)).addView(viewPager,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pager = new Pager();
			viewPager.setAdapter(pager);
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// currentPage stores the pager position, not the pageViews index;
					// showCurrentPage passes it straight back to setCurrentItem.
					currentPage = position;
				}
			});
		}
	}

	/**
	 * A data page is a grid of dataFields[page] cells in two columns; each cell shows its field's
	 * label and value and has a CellTouchListener.
	 */
	public void initPage(int page) {
		// Only data pages have cells; pageViews[page] must already be a LinearLayout.
		if (page >= 3) return;
		LinearLayout grid = (LinearLayout) pageViews[page];
		grid.removeAllViews();
		grid.setOrientation(LinearLayout.VERTICAL);
		int n = dataFields[page];
		// Two cells per row, rounding up: 8 fields give 4 rows, 7 fields also give 4 rows with a
		// single cell in the last.
		int rows = (n + 1) / 2;
		for (int r = 0; r < rows; r++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Height 0 with weight 1 splits the page's height evenly among the rows.
			grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			// The condition stops at n, so the last row of an odd count holds one cell, which
			// takes the whole row width through its weight.
			for (int c = 0; c < 2 && r * 2 + c < n; c++) {
				int index = r * 2 + c;
				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				TextView label = new TextView(this);
				label.setTextSize(14);
				label.setTextColor(0xff555555);
				TextView value = new TextView(this);
				value.setTextSize(30);
				value.setTextColor(0xff111111);
				if (textFont != null) value.setTypeface(textFont, Typeface.BOLD);
				label.setGravity(Gravity.CENTER);
				value.setGravity(Gravity.CENTER);
				cell.addView(label);
				cell.addView(value);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				// The margin setting is in dp and is applied on all four sides.
				int m = dpToPx(dataFieldMargin);
				lp.setMargins(m, m, m, m);
				row.addView(cell, lp);
				cells[page][index] = cell;
				cellLabels[page][index] = label;
				cellValues[page][index] = value;
				// Gives the new cell its default background at once.
				updateCell(page, null, index);
				new CellTouchListener(this, page, index, cell);
			}
		}
	}

	/**
	 * Restores a cell's background: the page's two colours alternate, with the border and radius
	 * of the data-field settings.
	 */
	@Override
	public void updateCell(int page, Drawable background, int index) {
		View cell = cells[page][index];
		// Cells of a page that was never built, or of an index beyond its grid, are left alone.
		if (cell == null) return;
		if (background == null) {
			GradientDrawable d = new GradientDrawable();
			// Alternates the two colours like a checkerboard: cells 0 and 1 take colours 0 and 1,
			// cells 2 and 3 take 1 and 0, cells 4 and 5 take 0 and 1 again.
			d.setColor(bgColors[page][((index / 2) + index) % 2]);
			d.setCornerRadius(dpToPx(dataFieldRadius));
			// The radius is converted from dp, but the border width is passed on as pixels
			// unchanged.
			d.setStroke(dataFieldBorder, 0xff909090);
			background = d;
		}
		cell.setBackground(background);
	}

	public void showPages() {
		pager.update();
	}

	public void showView(int position) {
		// A position past the visible pages is ignored; false switches without the scrolling
		// animation.
		if (position < pager.getCount()) viewPager.setCurrentItem(position, false);
	}

	public void showCurrentPage() {
		showView(currentPage);
	}

	/**
	 * Writes every data cell's label and value.
	 */
	public void updateDisplay() {
		// Before the layout is ready the tables may not be filled yet.
		if (!layoutReady) return;
		for (int page = 0; page < 3; page++) {
			for (int i = 0; i < dataFields[page]; i++) {
				// Skips cells whose page was never built.
				if (cellValues[page][i] == null) continue;
				int id = fieldIds[page][i];
				// The field id indexes both fieldNames (75 entries) and the cases of fieldValue.
				cellLabels[page][i].setText(fieldNames[id]);
				cellValues[page][i].setText(fieldValue(id));
			}
		}
	}

	@Override
	public void refresh() {
		updateDisplay();
		// postInvalidate only schedules a redraw, so refresh can be called from a thread other
		// than the UI thread.
		if (mapView != null) mapView.postInvalidate();
	}

	public void updateTitle() {
		// Adds a pause mark when paused, a dot while recording, and nothing when not recording.
		setTitle(programTitle + (recording ? (paused ? "  ||" : "  \u25cf") : ""));
	}

	/**
	 * With a backlight timeout, the screen is kept on until that long without a touch.
	 */
	public void keepScreenOn(boolean on) {
		if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Removing the pending release first means each call restarts the timeout instead of
		// queuing a second one; a zero timeout keeps the screen on with no release.
		handler.removeCallbacks(backlightRelease);
		if (on && backlightTimeout > 0) handler.postDelayed(backlightRelease, backlightTimeout);
	}

	final Runnable backlightRelease = new Runnable() {
		public void run() {
			// Clears the flag; the call also removes any release still queued.
			keepScreenOn(false);
		}
	};

	/**
	 * The three buttons show the actions assigned to them (slots 1, 2, 3).
	 */
	public void updateButtons() {
		// The buttons are not there yet before the layout is built.
		if (button1 == null) return;
		fitLabel(button1, actionName(buttonActions[1]));
		fitLabel(button2, actionName(buttonActions[2]));
		fitLabel(button3, actionName(buttonActions[3]));
	}

	/**
	 * A label at the buttons' text size, smaller where a word is wider than a third of the row, so
	 * that it breaks only between words.
	 */
	void fitLabel(android.widget.Button b, String label) {
		b.setText(label);
		// Resetting to the full size first keeps earlier shrinking from adding up over repeated
		// calls.
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		// Example: on a screen 1080 px wide, room is 0.95 × 1080 / 3 = 342 px; measureText uses
		// the size that was just set.
		float room = 0.95f * getResources().getDisplayMetrics().widthPixels / 3, widest = 0;
		for (String word : label.split(" ")) widest = Math.max(widest, b.getPaint().measureText(word));
		// Scales so the widest word just fits: a 400 px word gives a factor of 342 / 400, about
		// 0.86.
		if (widest > room) b.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getTextSize() * room / widest);
	}

	String actionName(int code) {
		// The first two codes toggle their label with the recording state; any other code is
		// looked up in modeNames, and an out-of-range code gives an empty label.
		if (code == 1) return recording ? "Stop" : "Start";
		if (code == 2) return paused ? "Resume" : "Pause";
		return code >= 0 && code < modeNames.length ? modeNames[code] : "";
	}

	Bitmap tintBitmap(int imageId, int r, int g, int b, float alpha) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), imageId);
		Bitmap res = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// Each output channel ignores the source colour: red, green and blue become the constants
		// r, g and b, and alpha becomes the source alpha times alpha, so the image keeps its shape
		// in one flat colour.
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, alpha, 0 })));
		new Canvas(res).drawBitmap(bm, 0, 0, paint);
		return res;
	}

	String time(long ms) {
		long s = ms / 1000;
		// Hours don't wrap at a day: 3 725 000 ms gives 3725 s and "1:02:05".
		return format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	double km(double meters) {
		// Despite the name, the result is in miles when imperialUnits is 1 and in kilometres
		// otherwise; alt gives feet or metres the same way.
		return imperialUnits == 1 ? meters / 1609.344 : meters / 1000.0;
	}

	double alt(double meters) {
		return imperialUnits == 1 ? meters * 3.280839895 : meters;
	}

	/**
	 * The value of data field id, from the state that the screen keeps.
	 */
	String fieldValue(int id) {
		switch (id) {
			case 0: return "";
			case 1: return format("%.2f", km(distance));
			case 2: return time(trackTime);
			case 36: return time(movingTime);
			case 3: return new SimpleDateFormat("HH:mm:ss").format(new Date());
			case 4: return time(trackTime - lapStartTime);
			case 5: return format("%d", lapNumber);
			case 37: return format("%.2f", km(distance - lapDistanceStart));
			case 27: return homeDistance < 0 ? "-" : format("%.2f", km(homeDistance));
			// The speed value is per second, so times 3600 gives metres per hour and km turns it
			// into kilometres (or miles) per hour: 5 gives 18.0.
			case 6: return format("%.1f", km(speed * 3600));
			// Average over moving time in milliseconds: 10 000 m in 1 800 000 ms gives 10 / 0.5 =
			// 20.0; no moving time yet gives 0.
			case 7: return format("%.1f", movingTime > 0 ? km(distance) / (movingTime / 3600000.0) : 0.0);
			case 8: return format("%.1f", km(maxSpeed * 3600));
			case 39: {
				long t = movingTime - lapStartMoving;
				// The same average limited to the current lap, from the distance and moving time
				// at the lap's start.
				return format("%.1f", t > 0 ? km(distance - lapDistanceStart) / (t / 3600000.0) : 0.0);
			}
			case 9: return format("%.0f", alt(altitude));
			case 10: return format("%.0f", alt(ascent));
			case 11: return format("%.0f", alt(descent));
			case 38: return format("%.1f %%", slope);
			case 12: return format("%.0f", alt(gpsAltitude));
			case 14: return srtm3Altitude <= -9999 ? "-" : format("%.0f", alt(srtm3Altitude));
			case 13: return baroAltitude <= -9999 ? "-" : format("%.0f", alt(baroAltitude));
			case 28: return format("%.1f", pressure);
			case 22: return format("%d", heartrate);
			case 44: return format("%.0f %%", heartrateReserve);
			case 25: return format("%d", heartrateCount > 0 ? heartrateSum / heartrateCount : 0);
			case 23: return format("%d", heartrateMax);
			case 24: return format("%d", heartrateMin);
			case 40: return format("%.0f %%", maxHeartRate > 0 ? 100.0 * heartrate / maxHeartRate : 0.0);
			case 46: return format("%d", hrvTime);
			case 47: return format("%d", hrvArtefacts);
			case 48: return format("%.1f", sdnn);
			case 49: return format("%.1f", rmssd);
			case 50: return format("%.2f", lnRmssd);
			case 51: return format("%.0f", hrvScore);
			case 52: return format("%.1f", pnn50);
			case 53: return format("%.1f", rmssdMax);
			case 30: return format("%.0f", cadence);
			case 31: return format("%d", cadenceCount > 0 ? cadenceSum / cadenceCount : 0);
			case 32: return format("%.0f", cadenceMax);
			case 41: return format("%.1f", km(sensorSpeed * 3600));
			case 29: return format("%.2f", km(sensorDistance));
			case 33: return format("%d", power);
			case 34: return format("%d", powerCount > 0 ? powerSum / powerCount : 0);
			case 35: return format("%d", powerMax);
			case 42: return format("%.1f", torque);
			case 54: return format("%.2f", km(courseDist));
			case 55: return format("%.0f", alt(courseAscent));
			case 56: return format("%.2f", km(courseDistLeft));
			case 57: return format("%.0f", alt(courseAscentLeft));
			case 58: return courseClosestDist <= -9999 ? "-" : format("%.0f", alt(courseClosestDist));
			case 59: return format("%.2f", km(courseTotalDist));
			case 60: return format("%.0f", alt(courseTotalAscent));
			// A negative level shows "-"; otherwise the fraction is shown as a percentage, 0.42
			// giving "42 %".
			case 21: return batteryLevel < 0 ? "-" : format("%.0f %%", batteryLevel * 100);
			case 20: return format("%d / %d", satellitesUsed, satelliteCount);
			case 26: return format("%.0f", accuracy);
			case 18: return format("%.0f\u00b0", heading);
			case 19: return format("%.0f", lightLevel);
			case 45: return format("%.0f\u00b0", bearing);
			case 15: return currentLocation == null ? "-" : format("%.5f", currentLocation.getLatitude());
			case 16: return currentLocation == null ? "-" : format("%.5f", currentLocation.getLongitude());
			case 17: return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
			case 43: return webExtraText;
			case 61: return format("%d", trackPoints);
			case 62: return format("%.1f", pressureNN);
			case 63: return format("%d", calibrationSerial);
			case 64: return format("%.0f MB", maxMemoryMb);
			case 65: return format("%.0f MB", Runtime.getRuntime().freeMemory() / 1048576.0);
			case 66: return format("%d", newAntDevices);
			case 67: return heartrateStatus;
			case 68: return powerStatus;
			case 69: return cadenceStatus;
			case 70: return gpsAvailable ? "GPS" : "-";
			case 71: return format("%.4f", hrrMax);
			case 72: return format("%.1f", rmssdMin);
			case 73: return format("%.0f", hrrMin);
			case 74: return format("%d s", (System.currentTimeMillis() - startTime) / 1000);
		}
		// An id with no case shows as an empty value.
		return "";
	}
}
