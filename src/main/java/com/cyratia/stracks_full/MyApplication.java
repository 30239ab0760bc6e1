/*
 * Registers a CrashLogger, tagged "sTracks", as the process-wide default handler for uncaught
 * exceptions when the application is constructed.
 */
package com.cyratia.stracks_full;

import android.app.Application;

import com.cyratia.share.crash.CrashLogger;

public class MyApplication extends Application
{
    CrashLogger crashHandler;

    public MyApplication()
    {
        crashHandler = new CrashLogger( this, "sTracks" );

        Thread.setDefaultUncaughtExceptionHandler( crashHandler );
    }
}
