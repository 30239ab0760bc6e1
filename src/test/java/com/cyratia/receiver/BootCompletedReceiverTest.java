/*
 * Checks that the receiver reacts to BOOT_COMPLETED only for non-removable storage and to
 * MEDIA_MOUNTED only for removable storage, and then only when the storage is mounted. A reaction
 * is detected by counting calls to EnvironmentCompat.getExternalStorageDirectory through a shadow,
 * with the count reset before each broadcast.
 */
package com.cyratia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyratia.share.compat.EnvironmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BootCompletedReceiverTest.StorageLookups.class)
public class BootCompletedReceiverTest {

    /** Counts the receiver's look-ups of the storage folder: what it does once it reacts. */
    @Implements(EnvironmentCompat.class)
    public static class StorageLookups {
        /**
         * Static, because the shadowed method is static; reactions resets it before each
         * broadcast.
         */
        static int count;

        @Implementation
        public static File getExternalStorageDirectory() {
            count++;
            // Forwards to Environment, so the receiver still gets the shadowed storage folder.
            return Environment.getExternalStorageDirectory();
        }
    }

    int reactions(boolean removable, String state, Intent intent) {
        // Storage kind and state are set before sending, because the receiver decides on them.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), removable);
        ShadowEnvironment.setExternalStorageState(state);
        StorageLookups.count = 0;
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return StorageLookups.count;
    }

    @Test
    public void reactsOnlyToTheActionThatFitsTheStorageKind() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Robolectric registers the manifest's receivers by their actions alone, so without the file: data.
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        // Removable storage reacts only to MEDIA_MOUNTED and built-in storage only to
        // BOOT_COMPLETED. An unmounted state gives no reaction even for the matching action.
        assertEquals(1, reactions(true, Environment.MEDIA_MOUNTED, mounted));
        assertEquals(0, reactions(true, Environment.MEDIA_MOUNTED, boot));
        assertEquals(1, reactions(false, Environment.MEDIA_MOUNTED, boot));
        assertEquals(0, reactions(false, Environment.MEDIA_MOUNTED, mounted));
        assertEquals(0, reactions(false, Environment.MEDIA_UNMOUNTED, boot));
    }
}
