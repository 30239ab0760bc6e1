/*
 * Once installed as the default uncaught exception handler, it turns each crash into one text
 * block with app name, time and thread name. That block goes to the fixed report file and to the
 * optional log files, and the exception is then passed to the handler captured at construction.
 */
package com.cyratia.share.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception with its stack trace into the app's files folder: into the log
 * files it is given (paths relative to that folder) and into crash_report.txt, which the program
 * sends at its next start. Then the handler that was installed before takes over.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
    Context context;
    String appName;
    String logFile = null;
    String serviceLogFile = null;
    Thread.UncaughtExceptionHandler previousHandler;

    public CrashLogger(Context context, String appName) {
        this.context = context;
        this.appName = appName;
        // Captured when the logger is constructed, so it must be built before it is installed;
        // this handler receives every exception after logging.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void setAppName(String name) {
        appName = name;
    }

    public void setLogFile(String path) {
        logFile = path;
    }

    public void setServiceLogFile(String path) {
        serviceLogFile = path;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date());
        String report = appName + " crash  " + time + "  thread: " + thread.getName() + "\n" + trace + "\n";

        File dir = context.getFilesDir();
        // The report is overwritten and so holds only the latest crash, while the log files are
        // appended to.
        write(new File(dir, "crash_report.txt"), report, false);
        if (logFile != null) write(new File(dir, logFile), report, true);
        if (serviceLogFile != null) write(new File(dir, serviceLogFile), report, true);

        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }

    void write(File f, String text, boolean append) {
        // Log paths may name subfolders, which are created first; any write failure is swallowed
        // so the previous handler still runs.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f, append)) {
            w.write(text);
        } catch (Exception e) { }
    }
}
