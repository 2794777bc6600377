/*
 * Declares the key-based reads and writes that AppSettings implements.
 */
package settings;

/**
 * The app's stored settings, read and written by key.
 */
public interface SettingsStore
{
    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void putString(String key, String value);
}
