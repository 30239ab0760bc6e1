package helper;

import android.content.Context;

/**
 * Holds the context for helpers that need one.
 */
public class ContextHelper {

	protected Context context;

	public ContextHelper(Context context) {
		this.context = context;
	}
}
