/*
 * Removes the window's title bar from an activity as part of its setup.
 */
package utils;

import android.app.Activity;
import android.view.Window;

public class ActivityUtils {

	/**
	 * Before setContentView: the activity shows its own title line, so the window has none.
	 */
	public static void init(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
