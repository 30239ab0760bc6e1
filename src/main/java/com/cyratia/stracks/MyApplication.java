/*
 * Configures a crash logger at app startup and installs it as the default handler for uncaught
 * exceptions in threads without their own handler.
 */
package com.cyratia.stracks;

import android.app.Application;

import com.cyratia.share.crash.CrashLogger;

public class MyApplication extends Application {
    private CrashLogger crashLogger;

    @Override
    public void onCreate() {
        super.onCreate();

        // Setup exception logging.
        crashLogger = new CrashLogger(this, "sTracks");
        crashLogger.setAppName("sTracks");
        crashLogger.setLogFile("log/logfile.txt");
        crashLogger.setServiceLogFile("log/service_log.txt");

        // Installed only after the name and log paths are set, so any crash it receives is logged
        // with the complete configuration.
        Thread.setDefaultUncaughtExceptionHandler(crashLogger);
    }
}
