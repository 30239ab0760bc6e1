/*
 * Returns the platform's external storage directory through one static helper.
 */
package com.cyratia.share.compat;

import android.os.Environment;

import java.io.File;

public class EnvironmentCompat {

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
