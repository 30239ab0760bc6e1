/*
 * Builds a long toast whose custom TextView shows the message at size 18 with the given background
 * resource and padding.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose text stands on the given background drawable.
 */
class ToastMessage {
	final Toast toast;
	final TextView view;

	ToastMessage(Context context, String message, int background) {
		view = new TextView(context);
		view.setText(message);
		view.setTextSize(18);
		view.setBackgroundResource(background);
		// 12 dp converted to pixels, for example 24 at density 2.0; the cast truncates fractions.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(p, p, p, p);
		toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
	}

	void setTextColor(int color) {
		view.setTextColor(color);
	}

	void show() {
		toast.show();
	}
}
