package com.cyratia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cyratia.share.compat.EnvironmentCompat;

import java.io.File;

/**
 * Runs once external storage is usable: on mount for removable storage, on boot completion
 * otherwise.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Which action to react to depends on whether external storage
		// is removable (SD card) or always available.
		if (Environment.isExternalStorageRemovable()) {
			// Removable storage: only react to MEDIA_MOUNTED
			if (!intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
				return;
		} else {
			// Non-removable storage: only react to BOOT_COMPLETED
			if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
				return;
		}
		
		// Make sure external storage is actually mounted
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return;
		
		// Reached only when the action fits the storage kind and the state is "mounted".
		File baseFolder = EnvironmentCompat.getExternalStorageDirectory();
		// Resolved under the storage base, e.g. <base>/stracks/gps/current_track.gps.
		File trackFile = new File(baseFolder, "stracks/gps/current_track.gps");
	}

}
