/*
 * Holds only the dialog; the closing code lies in DispatchRunnable, which reads this field.
 */
package com.cyratia.stracks;

import dialog.DialogBuilder;

/**
 * Closes a dialog when DispatchRunnable runs it.
 */
class DelayedUiTask {
	final DialogBuilder dialog;

	DelayedUiTask(DialogBuilder dialog) {
		this.dialog = dialog;
	}
}
