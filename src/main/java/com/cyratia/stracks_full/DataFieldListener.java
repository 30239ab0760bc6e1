/*
 * Lets the user pick which data item one display field shows, keyed by a layout number and a field
 * index. The constructor attaches the listener to the field's view. A long press opens a
 * full-screen list of item names grouped under section headers, and a double tap calls a root
 * action. Choosing an item stores its key in root.fieldIds, refreshes, saves preferences and
 * closes the list. About a second later the highlight that activate() set is cleared through the
 * shared Handler.
 */
package com.cyratia.stracks_full;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.share.system.MyThread;
import com.cyratia.stracks.sTracksRoot;

import java.util.ArrayList;

import dialog.DialogBuilder;

public class DataFieldListener 
	implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
	
	sTracksRoot root;
	View view;
	/**
	 * layout and index address this field in root.fieldIds[layout][index]; click_count counts taps
	 * that land inside the current 350 ms window.
	 */
	int layout, index, click_count = 0;
	/**
	 * Created on the thread that builds the listener, so the delayed click check and the reset
	 * both run on that thread.
	 */
	Handler handler = new Handler();
	AlertDialog dialog;
	
	boolean active = false;
	public boolean is_active() {return active;}
	/**
	 * Greys the field's background while its chooser is open; reset() later hands the cell back to
	 * root.updateCell.
	 */
	void activate() {
		active = true;
		Drawable db = root.getResources().getDrawable(R.drawable.tv_back_grey1);
		view.setBackgroundDrawable(db);
	}
	void reset() {
		active = false;
		root.updateCell(layout,null,index);
	}
	
	float brightness = -1.f;
	
	/**
	 * Registers all three listener roles on dv, so each instance owns the clicks on one field
	 * view.
	 */
	public DataFieldListener(sTracksRoot r, int l, int i, View dv) {
		root = r;
		layout = l;
		index = i;
		view= dv;
		dv.setOnLongClickListener(this);
		dv.setOnClickListener(this);
		dv.setOnTouchListener(this);
	}
	
	/**
	 * Keeps header and item names in a single list; headers are marked by a leading "." so one
	 * ArrayList can carry both kinds.
	 */
	class DataSelectAdapter extends BaseAdapter {
		
	    static final int TYPE_ITEM = 0;
	    static final int TYPE_SEPARATOR = 1;

	    Context context;
	    ArrayList<String> data;
	    
        public DataSelectAdapter(Context ctxt) {
        	context = ctxt;
        	data = new ArrayList<String>();   	
        }
	    
		public void addItem(String item) {
			data.add(item);
			notifyDataSetChanged();
		}
		
		public void addSectionHeaderItem(String item) {
			data.add("."+item);
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {
			String s = data.get(position);
			// A null entry counts as an ordinary item here, and getView then shows it as "pos =
			// N".
			return (s!=null && s.startsWith(".")) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text size and padding are set only on new views; colours and typeface are set every
			// time because a recycled view may have been the other type.
			TextView tv = (convertView!=null) ? (TextView)convertView : new TextView(context);
			if (convertView==null) {
				tv.setTextSize(19);
				tv.setPadding(12, 12, 12, 12);
			}
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				tv.setTextColor(0xff333333);
				tv.setBackgroundColor(0xffffffff);
				tv.setTypeface(null, Typeface.NORMAL);
				break;
			case TYPE_SEPARATOR:
				tv.setTextColor(0xffffffff);
				tv.setBackgroundColor(0xff777777);
				tv.setTypeface(null, Typeface.BOLD);
				break;
			}
			String s = data.get(position);
			if (s==null) s="pos = "+position;
			// Strips the header marker so ".Developer" displays as "Developer".
			if (s.startsWith(".")) s=s.substring(1,s.length()); 
			tv.setText(s);
			return tv;
		}
		
	}

    
    
	@Override	
	public boolean onLongClick(View v) {
		root.vibrate();
		long_click_action();
		// Returning true also keeps onClick from firing after the long press.
		return true; // consume this event
	}
	
	@Override
	public void onClick(View v) {
		// Each tap schedules a check 350 ms later. Tap once: the check sees 1 and runs the single
		// action. Tap twice quickly: the second tap sees 2 and runs the double action at once. The
		// first check then sees 2, skips the single action and clears the count, and the second
		// check sees 0.
		click_count++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (click_count==1) single_click_action();
				click_count = 0;
			}
		},350);
		if (click_count==2) double_click_action();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// Returning false lets the view go on to detect clicks and long clicks.
		return false; // not consumed, keep events coming
	}
	
	void single_click_action() {
		// Only the lock check runs here; a single tap has no further effect.
		if (root.screenLocked) return;
	}
	
	void long_click_action() {
		if (root.screenLocked) return;
		config_field();
	}

	void double_click_action() {
		if (root.screenLocked) return;
		root.performAction(10);
	}

	void config_field() {
		if (root.screenLocked) return;
		activate();
		// Index 0 is a placeholder because header keys are negative, so sections[-keys[i]] starts
		// at 1.
		String sections[] = {"void",
				root.timeLabel,
				root.distanceLabel,	
		        root.speedLabel,	
		        root.altitudeLabel,	
		        root.heartrateLabel,	
		        root.cadenceLabel,
		        root.powerLabel,
		        root.courseLabel,
		        root.systemLabel,
		        "Developer"};
		// Sized to hold exactly the entries written below: 70 for all users, plus 15 in developer
		// mode (header -10 and keys 61..74). Adding or removing a key without changing these
		// counts overflows the array or leaves trailing zeros, which would list data_label[0]
		// again.
		int keys[] = new int [61+9+(root.developerMode ? 15 : 0)];
		// negative keys are section headers (index into sections), others are data keys
		int k = 0;
		keys[k++] = -1;
		keys[k++] = 2; 
		keys[k++] = 36;
		keys[k++] = 3;  
		keys[k++] = 4;
		keys[k++] = 5;
		keys[k++] = -2;
		keys[k++] = 1; 
		keys[k++] = 37; 
		keys[k++] = 27; 
		keys[k++] = -3;
		keys[k++] = 6; 
		keys[k++] = 7; 
		keys[k++] = 8; 
		keys[k++] = 39; 
		keys[k++] = -4;
		keys[k++] = 9; 
		keys[k++] = 10;  
		keys[k++] = 11;
		keys[k++] = 38;
		keys[k++] = 12;
		keys[k++] = 14;
		keys[k++] = 13;	
		keys[k++] = 28; 
		keys[k++] = -5;
		keys[k++] = 22; 
		keys[k++] = 44; 
		keys[k++] = 25; 
		keys[k++] = 23; 
		keys[k++] = 24;  
		keys[k++] = 40; 
		keys[k++] = 46; 
		keys[k++] = 47; 
		keys[k++] = 48; 
		keys[k++] = 49; 
		keys[k++] = 50; 
		keys[k++] = 51; 
		keys[k++] = 52; 
		keys[k++] = 53; 
		keys[k++] = -6;
		keys[k++] = 30; 
		keys[k++] = 31; 
		keys[k++] = 32; 
		keys[k++] = 41;				
		keys[k++] = 29; 
		keys[k++] = -7;
		keys[k++] = 33; 
		keys[k++] = 34; 
		keys[k++] = 35; 
		keys[k++] = 42; 
		keys[k++] = -8;
		keys[k++] = 54; 
		keys[k++] = 55; 
		keys[k++] = 56; 
		keys[k++] = 57;
		keys[k++] = 58; 
		keys[k++] = 59;
		keys[k++] = 60;
		keys[k++] = -9;
		keys[k++] = 21;
		keys[k++] = 20;
		keys[k++] = 26;
		keys[k++] = 18;
		keys[k++] = 19;
		keys[k++] = 45;
		keys[k++] = 15;
		keys[k++] = 16;
		keys[k++] = 17;
		keys[k++] = 43;
		keys[k++] = 0;
		if (root.developerMode) {
			keys[k++] = -10;  
			for (int i=61; i<75; i++)
				keys[k++]=i; 
		}
	    // For example, layout 0 and index 2 give a title of the field label followed by "  1.3".
	    String title = String.format("%s  %d.%d",
	    		root.fieldLabel,
				layout+1,
				index+1);
		DialogBuilder dialog = new DialogBuilder(root,title);
		dialog.setCancelable(false);
		ListView lv = new ListView(dialog.getContext());
		DataSelectAdapter ad = new DataSelectAdapter(root);
	    // The adapter is filled in key order, so list position p always matches keys[p].
	    for (int i = 0; i < keys.length; i++)
	        if (keys[i]<0) ad.addSectionHeaderItem(sections[-keys[i]]);
	        else ad.addItem(root.fieldNames[keys[i]]);
	    lv.setAdapter(ad);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int p, long id) {
				// A tap on a header gives a negative key and is ignored, leaving the dialog open.
				int x = keys[p];
				if (x>=0) {
					root.fieldIds[layout][index] = x;
					root.refresh();
					root.savePreferences(true);
					dialog.dismiss();					
					if (x == 43)
						root.showWebUrlDialog();
					// The reset is delayed one second on a background thread, then posted back to
					// the Handler's thread because it touches views.
					new MyThread() {
						public void run() {
							sleep(1000);
							handler.post(new Runnable() {
								public void run() {
									reset();
								}
							});
						}					
					}.start();
				}
			}
		});
	    dialog.setView(lv);
		// Cancelling schedules the same delayed reset, so the grey highlight is cleared even when
		// nothing was chosen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				new MyThread() {
					public void run() {
						sleep(1000);
						handler.post(new Runnable() {
							public void run() {
								reset();
							}
						});
					}					
				}.start();
				dialog.dismiss();
			}
		});
	    dialog.showFullScreen();
	}
	
}
