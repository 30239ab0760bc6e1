package com.cyratia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What a phone gives the program and Robolectric's shadows lack, for the tests and StartApp.
 */
public class Host {

    /** Build time of the installed package's code: its classes.dex entry's time. */
    public static final long BUILD_TIME = 1700000000000L;

    /**
     * The chime's media info, the installed package's archive, and the folder that older versions
     * left on the shared storage.
     */
    public static void device() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(BUILD_TIME);
            zip.putNextEntry(dex);
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        new File(Environment.getExternalStorageDirectory(), "sTracks").mkdirs();
    }

    /**
     * Polls (in real time, for the program's own threads) until the probe answers non-null.
     */
    public static <T> T waitFor(long ms, Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        T result;
        while ((result = probe.get()) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return result;
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }
}
