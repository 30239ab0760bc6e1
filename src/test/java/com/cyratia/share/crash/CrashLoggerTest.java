/*
 * Checks that an exception nobody catches on another thread is written to three files under the
 * app's files folder. Each file must hold a "sTracks crash" header, the thread's name, the
 * exception line and a stack trace starting in this test's lambda.
 */
package com.cyratia.share.crash;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyratia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

    @Test
    public void uncaughtExceptionOnAnotherThreadIsLoggedWithItsStackTrace() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("track file broken");
        }, "worker");
        worker.start();
        // The handler runs on the dying thread, so join waits until the files have been written.
        worker.join();

        Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[] { "log/logfile.txt", "log/service_log.txt", "crash_report.txt" }) {
            String log = Host.read(new File(app.getFilesDir(), name));
            assertTrue(log, log.startsWith("sTracks crash  "));
            // The first stack frame is the lambda in this class, which shows the trace is the
            // thread's own.
            assertTrue(log, log.contains("thread: worker\njava.lang.IllegalStateException: track file broken\n"
                    + "\tat com.cyratia.share.crash.CrashLoggerTest.lambda$"));
        }
    }
}
