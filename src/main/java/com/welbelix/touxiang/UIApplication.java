/*
 * Keeps the application instance and its files directory path, ending in a slash, in statics set
 * in onCreate.
 */
package com.welbelix.touxiang;

import android.app.Application;

public class UIApplication extends Application
{
    private static UIApplication _app = null;

    public static String mAppPath;

    public static UIApplication getApp()
    {
        return _app;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _app = this;
        mAppPath = getFilesDir().getAbsolutePath() + "/";
    }
}
