/*
 * Turns taps on one grid cell into actions on the root screen: a single tap runs action 6, a
 * double tap runs action 10, and a long press opens a dialog of selectable fields grouped under
 * section headers. Tap counting is shared with a DispatchRunnable, which checks clickCount 350 ms
 * after each tap and then resets it. No action runs while the screen is locked.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;

public class CellTouchListener implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
	Handler handler = new Handler();
	sTracksRoot root;
	View view;
	int row, col;
	int clickCount = 0;
	boolean longPressed = false;
	
	public CellTouchListener(sTracksRoot root, int row, int col, View view) {
		this.root = root;
		this.row = row;
		this.col = col;
		this.view = view;

		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		view.setOnTouchListener(this);
	}
	@Override
	public void onClick(View v) {
		clickCount++;
		// On a double tap the second tap makes the count 2 and runs action 10 here. The first
		// delayed check then sees 2 and only resets the count, and the second check sees 0.
		handler.postDelayed(new DispatchRunnable(this), 350);
		if (clickCount == 2) {
			if (!root.screenLocked) {
				root.performAction(10);
			}
		}
	}
	@Override
	public boolean onLongClick(View v) {
		root.cancelActions();
		if (root.screenLocked) {
			return true; // disable long-click view config dialog
		}
		longPressed = true;
		Drawable bg = root.loadDrawable(R.drawable.tv_back_grey1);
		view.setBackground(bg);
		int[] itemIds;
		String[] menuDivs = new String[] { "void", root.timeLabel, root.distanceLabel, root.speedLabel, root.altitudeLabel, root.heartrateLabel, root.cadenceLabel, root.powerLabel, root.courseLabel, root.systemLabel, "Developer"};
		// Negative entries are headers that index menuDivs, so -3 gives id 3 and the row "."
		// followed by root.speedLabel. Developer mode adds header -10 and items 61 to 74.
		if (root.developerMode) itemIds = new int[] { -1, 2, 36, 3, 4, 5, -2, 1, 37, 27, -3, 6, 7, 8, 39, -4, 9, 10, 11, 38, 12, 14, 13, 28, -5, 22, 44, 25, 23, 24, 40, 46, 47, 48, 49, 50, 51, 52, 53, 
				-6, 30, 31, 32, 41, 29, -7, 33, 34, 35, 42, -8, 54, 55, 56, 57, 58, 59, 60, -9, 21, 20, 26, 18, 19, 45, 15, 16, 17, 43, 0, -10,
				61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74};
		else itemIds = new int[] { -1, 2, 36, 3, 4, 5, -2, 1, 37, 27, -3, 6, 7, 8, 39, -4, 9, 10, 11, 38, 12, 14, 13, 28, -5, 22, 44, 25, 23, 24, 40, 46, 47, 48, 49, 50, 51, 52, 53, 
				-6, 30, 31, 32, 41, 29, -7, 33, 34, 35, 42, -8, 54, 55, 56, 57, 58, 59, 60, -9, 21, 20, 26, 18, 19, 45, 15, 16, 17, 43, 0};

		// Row and column are shown 1-based, so cell (0, 2) is titled "1.3".
		String title = String.format("%s  %d.%d", root.fieldLabel, row+1, col+1);
		DialogBuilder d_builder = new DialogBuilder(root, title);
		d_builder.setCancelable(false);

		ListView list = new ListView(d_builder.getContext());
		LabelAdapter adapter = new LabelAdapter(this, root);


		for (int i=0; i < itemIds.length; i++) {
			
			int id = 0;

			if (itemIds[i] < 0) {

				// negative ids denote section headers
				id = -itemIds[i];

				String text = menuDivs[id];

				adapter.items.add("."+ text);
				adapter.notifyDataSetChanged();
			}
			else {
				String text = root.fieldNames[itemIds[i]];

				adapter.items.add(text);
				adapter.notifyDataSetChanged();
			}
		}

		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListHolder(this, itemIds, d_builder));

		d_builder.setView(list);
		
		d_builder.setOnDismissListener(new ItemHolder(this, d_builder));
		d_builder.show();
		

		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		

		// Returning false leaves the event unconsumed, so click and long-click detection still run
		// on the view.
		return false;
	}
}
