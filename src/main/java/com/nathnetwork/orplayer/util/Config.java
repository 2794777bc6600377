/*
 * Holds constants shared by the app code and its tests.
 */
package com.nathnetwork.orplayer.util;

public class Config
{
    /**
     * The app's package: it names the preferences file that holds streamFormat and the data
     * folder that holds epg.xml.
     */
    public static final String BUNDLE_ID = "com.juiced.sport";
}
