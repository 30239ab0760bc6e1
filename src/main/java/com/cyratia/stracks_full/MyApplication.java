package com.cyratia.stracks_full;

import android.app.Application;

import com.cyratia.share.crash.CrashHandler;

public class MyApplication extends Application
{
    CrashHandler crashHandler;

    public MyApplication()
    {
        crashHandler = new CrashHandler( this, "sTracks" );

        // Applies to every thread without its own handler, from process start.
        Thread.setDefaultUncaughtExceptionHandler( crashHandler );
    }
}
