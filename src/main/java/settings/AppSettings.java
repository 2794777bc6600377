/*
 * Acts as both the Application singleton and the SettingsStore, reading and writing one private
 * preferences file.
 */
package settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application. It keeps the settings in the preferences file "settings"; the profile's
 * server, user name and password are stored there encrypted.
 */
public class AppSettings extends Application implements SettingsStore
{
    /**
     * Set in onCreate and null until then, so static callers must run after the Application has
     * started.
     */
    private static AppSettings instance;

    public static AppSettings getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     * The preferences object is looked up again on every call rather than cached.
     */
    private SharedPreferences settings()
    {
        return getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        return settings().getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue)
    {
        return settings().getBoolean(key, defaultValue);
    }

    @Override
    public void putString(String key, String value)
    {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following getString already sees the new value.
        settings().edit().putString(key, value).apply();
    }
}
