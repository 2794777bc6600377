/*
 * Static helpers that read the device's screen configuration and memory class.
 */
package com.nathnetwork.orplayer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import settings.AppSettings;

public class Methods
{
    /**
     * Reads the system resources rather than an app context, so the result reflects the device's
     * current orientation.
     */
    public static boolean isLandscapeDevice()
    {
        return Resources.getSystem().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The masked size is compared as a number, so both large and xlarge screens count.
     */
    public static boolean isLargeScreen(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A low-RAM device limits the size of the EPG file that it searches.
     */
    public static boolean limitsEpgSize()
    {
        // Depends on AppSettings.getInstance, which is set only after the Application's onCreate
        // has run.
        ActivityManager activityManager = (ActivityManager) AppSettings.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isLowRamDevice();
    }
}
