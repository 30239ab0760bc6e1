/*
 * Returns the device's primary shared storage root through Environment, with no check that it is
 * mounted or writable.
 */
package com.cyratia.share.storage;

import android.os.Environment;

import java.io.File;

public class StorageDirs {

    /**
     * The shared storage's root, where older versions kept their folders.
     */
    public static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }
}
